package cz.jalmevel.et_kutils.fragments

/**
 * Told when the developer info dialog closes.
 */
interface IDevModeDelegate {
    /**
     * Called from the dialog's onDismiss, once each time it closes, whatever closed it.
     */
    fun onDevDialogClosed()
}

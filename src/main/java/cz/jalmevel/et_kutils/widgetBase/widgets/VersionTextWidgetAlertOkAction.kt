package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.DialogInterface

/**
 * OK of the version alert: closes it.
 */
object VersionTextWidgetAlertOkAction : (DialogInterface) -> Unit {
    /**
     * A single shared object will do, since it holds no state.
     */
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

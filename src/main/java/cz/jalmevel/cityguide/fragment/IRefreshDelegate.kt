package cz.jalmevel.cityguide.fragment

/**
 * Called back by a dialog (the rating) when the screen that opened it should load its data again.
 */
interface IRefreshDelegate {
    /**
     * The rating dialog calls this on the main thread, only after its post got an answer.
     */
    fun refresh()
}

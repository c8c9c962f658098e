package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

/**
 * Shown in place of the dashboard when the configured dashboard class can't be created.
 */
class ErrorFragment : SectionWidgetFragment() {
    companion object {
        fun newInstance() = ErrorFragment()
    }

    init {
        sectionTitle = "Chyba"
    }

    override fun showData() = showLines(listOf("Obrazovku se nepodařilo zobrazit."))
}

/**
 * Shows each line as a text row of the screen's list, replacing what it showed before.
 */
internal fun SectionWidgetFragment.showLines(lines: List<String>) {
    // A new model each call replaces all earlier rows; a line whose widget comes back null is
    // skipped, and nothing is shown while there is no adapter.
    w.adapter?.updateData(MyDynamicWidgetListModel().apply {
        lines.forEach { line -> W.baseTextWidget(line)?.let { add(it) } }
    })
}

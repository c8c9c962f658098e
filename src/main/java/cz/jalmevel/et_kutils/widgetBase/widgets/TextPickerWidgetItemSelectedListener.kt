/*
 * Keeps TextPickerWidget's selectedItem in step with the spinner by mapping the position back to a
 * key. delegate.changed runs only when the key differs, while onSelected runs on every selection.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.View
import android.widget.AdapterView

class TextPickerWidgetItemSelectedListener<T : Any, U>(private val view: View, private val widget: TextPickerWidget<T, U>, private val holder: MyDynamicWidget.DynamicViewHolder) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes the sorted keys, in the same order the adapter's values were built.
        val selectedItem = widget.texts?.keys?.toMutableList()?.get(position)

        if (widget.selectedItem != selectedItem) {
            widget.selectedItem = selectedItem
            widget.refreshView(holder.itemView)
            val safe = widget.selectedItem
            if (safe != null) {
                widget.delegate?.changed(safe)
            }
        }

        val safe = widget.selectedItem
        if (safe!= null) {
            widget.onSelected?.invoke(safe)
        }
    }
}

/*
 * Shows a titled spinner whose entries are the values of texts in sorted key order, and tracks the
 * chosen key in selectedItem. bind fills the adapter and attaches the touch and selection
 * listeners. refreshView moves the spinner to the position of selectedItem, and the selection
 * listener calls it again after a user choice.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.View
import android.widget.ArrayAdapter
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.visible
import kotlinx.android.synthetic.main.widget_text_picker.view.*
import java.util.TreeMap

class TextPickerWidget<T : Any, U> : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var selectedItem : T? = null
    var title : String? = null
    var hidden : Boolean = false
    var texts : TreeMap<T, U> ? = null
    var onSelected : ((T) -> Unit)? = null
    var delegate : ITextPickerWidgetDelegate<T>? = null

    override val viewLayoutId : Int = R.layout.widget_text_picker


    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView

        // A hidden picker only hides its view and leaves the spinner unbound.
        if (hidden) {
            v.visible(false)
            return
        }
        v.visible(true)

        if (title.isNullOrEmpty()) {
            v.titleTextView.visibility = View.GONE
        } else {
            v.titleTextView.visibility = View.VISIBLE
        }


        v.titleTextView.text = title

        if (texts == null) {
            return
        }

        // When selectedItem is null and texts is not null, the class uses the first key of texts
        // as the default selected value
        if (selectedItem == null && texts != null) {
                // TreeMap keys are sorted, so this is the smallest key. For example, keys 3, 1, 2
                // give 1.
                val firstKey = texts?.firstKey()
            if (firstKey != null) {
                selectedItem = firstKey
            }
        }


        // Values come out in key order, so spinner position i matches the i-th key. refreshView
        // and the selection listener rely on this.
        val adapter = ArrayAdapter<String>(v.context, android.R.layout.simple_spinner_dropdown_item, texts?.values?.map { it.toString() }?.toMutableList())
        v.nameSpinner.adapter = adapter
        refreshView(v)

        v.nameSpinner.setOnTouchListener(TextPickerWidgetTouchListener(v, this, holder))
        v.nameSpinner.onItemSelectedListener = TextPickerWidgetItemSelectedListener(v, this, holder)
    }

    internal fun refreshView(v : View) {
        if (selectedItem == null) {
            return
        }
        if (texts == null) {
            return
        }

        val keys = texts?.keys

        if (keys != null) {
            // Linear scan for the index of selectedItem. A key not in texts leaves the spinner
            // where it is.
            for ((i, key) in keys.withIndex()) {
                if (this.selectedItem == key) {
                    v.nameSpinner.setSelection(i)
                }
            }
        }
    }
}

/*
 * Binds a list section header: the title, a right-hand link with an optional click callback, and a
 * divider whose visibility depends on whether this is the first header.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_listitem_header.view.*

class ListItemWidgetHeader(val first: Boolean = false) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId = R.layout.widget_listitem_header

    var text: String = ""
    var rightText: String = ""
    var rightClick: (() -> Unit)? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        // Default binding runs before the custom fields are set, so these assignments are the last
        // ones this method applies to the views.
        super.bindDefault(holder)
        holder.itemView.apply {
            showAll.apply { text = rightText }
            // A click does nothing when rightClick is null.
            showAll.setOnClickListener { rightClick?.invoke() }
            textView.text = text
            divider.visible(!first)
        }

    }

}

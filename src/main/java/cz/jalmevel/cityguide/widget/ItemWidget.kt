package cz.jalmevel.cityguide.widget

import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.getDateSubtitleString
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/**
 * A row of a section list: the item's title, under it its date (or its subtitle when it has none).
 */
class ItemWidget(val item: ItemFull) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId = R.layout.widget_item

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.itemTitle).text = item.title
        val subtitle = item.getDateSubtitleString().ifBlank { item.subtitle.orEmpty() }
        holder.itemView.findViewById<TextView>(R.id.itemSubtitle).apply {
            text = subtitle
            visible(subtitle.isNotBlank())
        }
    }
}

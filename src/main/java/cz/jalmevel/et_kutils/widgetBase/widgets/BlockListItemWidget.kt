package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.TextView
import cz.jalmevel.et_kutils.R

/**
 * A list item: the prefix (number or bullet) in its own colour and font, then the text.
 */
class BlockListItemWidget : BlockWidget() {
    var text: String = ""
    var fontRes: Int? = null
    var prefixText: String = ""
    var prefixColorRes: Int? = null
    var prefixFontRes: Int? = null

    override val viewLayoutId: Int
        get() = R.layout.widget_block_list_item

    override fun bind(holder: DynamicViewHolder) {
        // The prefix is shown as it stands, while the item text goes through html(). Each has its
        // own colour and font resource.
        holder.itemView.findViewById<TextView>(R.id.widgetBlockPrefix).showBlockText(prefixText, prefixColorRes, prefixFontRes)
        holder.itemView.findViewById<TextView>(R.id.widgetBlockText).showBlockText(html(text), textColorRes, fontRes)
    }
}

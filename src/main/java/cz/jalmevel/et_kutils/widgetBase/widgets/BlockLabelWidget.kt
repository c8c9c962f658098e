/*
 * Binds its text, parsed as HTML and trimmed at the end, into one TextView with the block's text
 * colour, optional font and optional pixel size.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.TextView
import cz.jalmevel.et_kutils.R

/**
 * A paragraph or header of content.
 */
class BlockLabelWidget : BlockWidget() {
    var text: String = ""
    var fontRes: Int? = null
    var textSizePx: Float? = null

    override val viewLayoutId: Int
        get() = R.layout.widget_block_label

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.widgetBlockText).showBlockText(html(text), textColorRes, fontRes, textSizePx)
    }
}

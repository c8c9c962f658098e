/*
 * Binds the empty-state row of the defects list from its text and optional icon resource, both set
 * before binding.
 */
package cz.jalmevel.et_kutils.defects

import android.widget.ImageView
import android.widget.TextView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/** Shown instead of the list when the user has neither sent nor saved a defect yet. */
class NoDefectsWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var text: String = ""
    var iconRes: Int? = null

    override val viewLayoutId: Int
        get() = R.layout.widget_defect_empty

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        v.findViewById<TextView>(R.id.defectsEmptyText).text = text
        v.findViewById<ImageView>(R.id.defectsEmptyIcon).apply {
            // With iconRes null no image is set, so the view keeps its old drawable but is passed
            // visible(false).
            iconRes?.let { setImageResource(it) }
            visible(iconRes != null)
        }
    }
}

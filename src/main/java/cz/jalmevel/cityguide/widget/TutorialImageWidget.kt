package cz.jalmevel.cityguide.widget

import android.widget.ImageView
import android.widget.TextView
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/**
 * A tutorial page's picture with its text under it.
 */
class TutorialImageWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var icon: Icon = Icon()
    var text: String? = null

    override val viewLayoutId = R.layout.widget_tutorial_image

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        icon.into(holder.itemView.findViewById<ImageView>(R.id.tutorialImage))
        holder.itemView.findViewById<TextView>(R.id.tutorialText).apply {
            text = this@TutorialImageWidget.text
            visible(!this@TutorialImageWidget.text.isNullOrBlank())
        }
    }
}

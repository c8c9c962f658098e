/*
 * Binds one defect row into the widget_defect layout from the fields set before binding; the
 * subtitle and thumbnail views are hidden when they have nothing to show.
 */
package cz.jalmevel.et_kutils.defects

import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/** A row of the defect list: thumbnail (a local file), title and subtitle. */
class DefectWidget(id: Long) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, id.toString()) {
    var titleText: String = ""
    var subtitleText: String? = null
    var thumbnailUrl: String? = null
    var thumbnailPath: String? = null

    override val viewLayoutId: Int
        get() = R.layout.widget_defect

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        v.findViewById<TextView>(R.id.defectTitle).text = titleText
        v.findViewById<TextView>(R.id.defectSubtitle).apply {
            text = subtitleText
            visible(!subtitleText.isNullOrBlank())
        }
        // thumbnailPath wins over thumbnailUrl, and whichever is used is read with decodeFile on
        // each bind; a failed decode gives null, which hides the image.
        val bitmap = (thumbnailPath ?: thumbnailUrl)?.let { BitmapFactory.decodeFile(it) }
        v.findViewById<ImageView>(R.id.defectThumbnail).apply {
            setImageBitmap(bitmap)
            visible(bitmap != null)
        }
    }
}

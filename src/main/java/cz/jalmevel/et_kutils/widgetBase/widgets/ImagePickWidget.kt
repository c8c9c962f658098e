/*
 * Shows a row with an optional button and the image picked last. The widget is also the picker's
 * callback, so a result can arrive after the row has been bound. onImagesChosen stores the paths,
 * tells the delegate, and redraws the image only if the row is still this widget's. Picker errors
 * are shown as toasts.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.visible

/**
 * A photo button (btnOnClick; none: no button) with the chosen photo above it. As the picker's
 * callback it takes the first picked image and tells the delegate.
 */
class ImagePickWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>(), ImagePickerCallback {
    var btnOnClick: View.OnClickListener? = null
    var delegate: IImagePickerDelegate? = null
    var imagePath: String? = null
    private var thumbPath: String? = null
    private var boundView: View? = null

    override val viewLayoutId: Int
        get() = R.layout.widget_image_pick

    override fun bind(holder: DynamicViewHolder) {
        boundView = holder.itemView
        // The tag marks the row as this widget's. onImagesChosen redraws boundView only while the
        // tag is still this widget.
        holder.itemView.tag = this
        holder.itemView.findViewById<Button>(R.id.widgetImagePickButton).apply {
            visible(btnOnClick != null)
            setOnClickListener(btnOnClick)
        }
        showImage(holder.itemView)
    }

    private fun showImage(v: View) {
        // The thumbnail is preferred and the original is the fallback. If both are null, or
        // decodeFile returns null, the ImageView gets no bitmap and is hidden.
        val bitmap = (thumbPath ?: imagePath)?.let { BitmapFactory.decodeFile(it) }
        v.findViewById<ImageView>(R.id.widgetImagePickImageView).apply {
            setImageBitmap(bitmap)
            visible(bitmap != null)
        }
    }

    override fun onImagesChosen(images: List<ChosenImage>) {
        val image = images.firstOrNull() ?: return
        // A result without an original path is ignored, and the stored paths stay as they were.
        val path = image.originalPath ?: return
        imagePath = path
        // Falling back to the original path keeps thumbPath non-null, which the !! on the next
        // line relies on.
        thumbPath = image.thumbnailPath ?: path
        delegate?.photoChanged(path, thumbPath!!)
        boundView?.takeIf { it.tag === this }?.let { showImage(it) }
    }

    override fun onError(message: String) {
        toast(message)
    }
}

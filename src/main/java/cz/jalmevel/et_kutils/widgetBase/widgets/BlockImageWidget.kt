/*
 * Each bind clears the image, then downloads url on a new thread with one shared, lazily built
 * OkHttpClient and decodes it. The result is posted back only if the view's tag still holds the
 * same url, so a recycled view rebound to another url keeps the later image.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.BitmapFactory
import android.widget.ImageView
import cz.jalmevel.et_kutils.R
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * An image downloaded from url, at most maxWidthPx wide (null: the list's width).
 */
class BlockImageWidget : BlockWidget() {
    var url: String? = null
    var maxWidthPx: Int? = null
    var heightPx: Int = 0
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER

    override val viewLayoutId: Int
        get() = R.layout.widget_block_image

    override fun bind(holder: DynamicViewHolder) {
        val imageView = holder.itemView.findViewById<ImageView>(R.id.widgetBlockImage)
        imageView.maxWidth = maxWidthPx ?: Int.MAX_VALUE
        imageView.layoutParams = imageView.layoutParams.apply { height = heightPx }
        imageView.scaleType = scaleType
        imageView.setImageDrawable(null)
        val url = url ?: return
        imageView.tag = url
        Thread {
            val bitmap = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    response.body?.takeIf { response.isSuccessful }?.byteStream()?.let { BitmapFactory.decodeStream(it) }
                }
            } catch (e: Exception) {
                null
            }
            imageView.post { if (imageView.tag == url) imageView.setImageBitmap(bitmap) }
        }.start()
    }

    companion object {
        private val client by lazy { OkHttpClient() }
    }
}

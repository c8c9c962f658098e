package cz.jalmevel.cityguide

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import cz.jalmevel.et_kutils.getDp
import java.net.URL
import kotlin.concurrent.thread

/**
 * An image address, `assets://name?tint=hex` (a file of the app's assets, tinted) or http(s), and
 * the colour it is tinted with ([color] wins over the address's tint). Art that can't be had shows
 * as a plain square in that colour.
 */
class Icon(val url: String? = null, val color: Int? = null) {

    /**
     * Computed on every read. A tint that is not valid hex is dropped, which leaves the image
     * untinted and the placeholder grey.
     */
    private val tint: Int?
        get() = color ?: url?.let { Uri.parse(it).getQueryParameter("tint") }?.let {
            try { Color.parseColor("#$it") } catch (e: IllegalArgumentException) { null }
        }

    fun into(imageView: ImageView) {
        // The tag records the address last asked of this view. The download checks it before
        // drawing.
        imageView.tag = url
        imageView.setImageDrawable(placeholder())
        val url = url ?: return
        // Assets are decoded synchronously on the calling thread.
        if (url.startsWith("assets://")) {
            load(imageView.context, url)?.let { imageView.setImageDrawable(it) }
        } else if (url.startsWith("http")) {
            // Fetching and decoding run off the main thread, and only the posted block touches the
            // view. Any failure keeps the placeholder.
            thread {
                val bitmap = try { URL(url).openStream().use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }
                if (bitmap != null) imageView.post {
                    // A recycled view may show another icon by now.
                    if (imageView.tag == url) imageView.setImageDrawable(tinted(BitmapDrawable(imageView.resources, bitmap)))
                }
            }
        }
    }

    private fun load(context: Context, url: String): Drawable? {
        val name = url.removePrefix("assets://").substringBefore("?")
        // The name is tried as given, then with ".png" appended. A file that fails to open or
        // decode is skipped.
        for (file in listOf(name, "$name.png")) {
            try {
                context.assets.open(file).use { stream ->
                    BitmapFactory.decodeStream(stream)?.let { return tinted(BitmapDrawable(context.resources, it)) }
                }
            } catch (e: Exception) {
            }
        }
        return null
    }

    private fun tinted(drawable: Drawable): Drawable = tint?.let {
        // mutate keeps the tint from reaching other drawables that share this one's state.
        DrawableCompat.wrap(drawable).mutate().also { d -> DrawableCompat.setTint(d, it) }
    } ?: drawable

    private fun placeholder() = GradientDrawable().apply {
        setColor(tint ?: Color.LTGRAY)
        setSize(48.getDp(), 48.getDp())
    }
}

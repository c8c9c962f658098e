/*
 * Resolves color, drawable and bitmap resources, shows toasts, and runs a block only when all its
 * arguments are non-null. Each Context extension does the work, and the matching Any extension
 * forwards to it on getAppContext(), so it can be called from any object. Bitmaps build on
 * drawables: getETBitmap loads a mutated, optionally tinted drawable through getETDrawable and
 * draws it onto a new canvas at its intrinsic size.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import org.jetbrains.anko.withAlpha

fun Context.getETColor(resId: Int, alpha: Float? = null): Int {
    alpha?.let {
        // Alpha is a fraction scaled to 0–255 and truncated, so 0.5 gives 127 (127.5 rounded down)
        // before it is passed to withAlpha.
        return ContextCompat.getColor(this, resId).withAlpha((it * 255).toInt())
    } ?: return ContextCompat.getColor(this, resId)
}

fun Any.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(getAppContext(), message, duration).show()
}

fun Any.toast(stringRes: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(getAppContext(), stringRes, duration).show()
}

fun Any.etColor(resId: Int, alpha: Float? = null) = getAppContext().getETColor(resId, alpha)


fun Context.getETDrawable(resId: Int, tintColor: Int? = null): Drawable? {
    val mDrawable = AppCompatResources.getDrawable(this, resId)
    return if (mDrawable != null) {
        val mutableDrawableCompat = DrawableCompat.wrap(mDrawable)
        // mutate() gives this drawable its own state, so the tint below does not change other
        // drawables loaded from the same resource.
        val vectorDrawable = mutableDrawableCompat.mutate()
        tintColor?.let {
            // SRC_IN paints the tint only where the drawable itself is opaque, keeping its shape.
            DrawableCompat.setTintMode(vectorDrawable, PorterDuff.Mode.SRC_IN)
            DrawableCompat.setTint(vectorDrawable, tintColor)
        }
        vectorDrawable
    } else
        null
}

fun Any.etDrawable(resId: Int, tintColor: Int? = null) = getAppContext().getETDrawable(resId, tintColor)


fun Context.getETBitmap(drawableRes: Int, tintColor: Int? = null): Bitmap {
    val drawable = this.getETDrawable(drawableRes, tintColor)
    val canvas = Canvas()
    drawable?.let {
        // Drawables with no intrinsic size (for example a plain color) report -1; they get 1 px.
        val width = it.intrinsicWidth.coerceAtLeast(1)
        val height = it.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        it.setBounds(0, 0, width, height)
        it.draw(canvas)
        return bitmap
    }
    // This line is reached only when the resource yields no drawable, so callers get an exception
    // rather than a null bitmap.
    throw NullPointerException()
}

fun Any.etBitmap(drawableRes: Int, tintColor: Int? = null) = getAppContext().getETBitmap(drawableRes, tintColor)

/**
 * Returns null if any argument is null, or otherwise the block's result, which may itself be null,
 * so the caller cannot tell the two cases apart.
 */
fun <T1 : Any, T2 : Any, R : Any> lets(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

fun <T1 : Any, T2 : Any, T3 : Any, R : Any> lets(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null
}

fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, R : Any> lets(p1: T1?, p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null) block(p1, p2, p3, p4) else null
}

fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, R : Any> lets(p1: T1?, p2: T2?, p3: T3?, p4: T4?, p5: T5?, block: (T1, T2, T3, T4, T5) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null && p5 != null) block(p1, p2, p3, p4, p5) else null
}

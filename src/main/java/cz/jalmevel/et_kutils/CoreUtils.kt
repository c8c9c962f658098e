package cz.jalmevel.et_kutils

import android.view.View
import java.text.Normalizer

/** dp to px. */
fun getDp(dp: Int): Int = DisplayUtils.dpToPx(dp)

fun getDp(dp: Float): Float = DisplayUtils.dpToPx(dp)

@JvmName("intGetDp")
fun Int.getDp(): Int = DisplayUtils.dpToPx(this)

@JvmName("floatGetDp")
fun Float.getDp(): Float = DisplayUtils.dpToPx(this)

/** VISIBLE for true, GONE for false. */
fun View.visible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Strips diacritics ("Žluťoučký" -> "Zlutoucky"). */
fun String.normalize(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace("\\p{Mn}+".toRegex(), "")

/**
 * Widget defaults: paddings in px, backgroundColor is a colour resource.
 */
object Defaults {
    val paddingLeft get() = 16.dp
    val paddingRight get() = 16.dp
    val paddingTop get() = 8.dp
    val paddingBottom get() = 8.dp
    val backgroundColor get() = R.color.transparent
}

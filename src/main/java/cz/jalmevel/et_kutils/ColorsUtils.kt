/*
 * Converts color resource ids and hex strings to color ints, and builds a filled shape drawable
 * with an optional stroke.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

fun Int.EtColorRes(): Int = getAppContext().getETColor(this)

/**
 * Color.parseColor throws IllegalArgumentException for text it cannot parse.
 */
fun String.EtColorHex(): Int = Color.parseColor(this)

fun Int.EtColor(): Int = this

fun Context.getBackgroundDrawable(backgroundColor: Int, @GradientDrawable.Shape shape: Int = GradientDrawable.OVAL, strokeColor: Int?, strokeWidth: Float?): GradientDrawable {
    val groupDrawable = GradientDrawable()
    groupDrawable.setColor(backgroundColor)
    groupDrawable.shape = shape

    // The stroke is set only when both color and width are given, and the result of dpToPx is
    // truncated to an Int.
    if (strokeColor != null && strokeWidth != null) {
        groupDrawable.setStroke(DisplayUtils.dpToPx(strokeWidth).toInt(), strokeColor)
    }

    return groupDrawable
}

package cz.jalmevel.et_kutils

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun Toolbar.tintToolbar(colorHex: String) {
    ActionBarUtils.tintToolbar(this, colorHex)
}

fun Toolbar.tintToolbar(color: Int) {
    ActionBarUtils.tintToolbar(this, color)
}

fun Toolbar.tintToolbarRes(colorRes: Int) {
    ActionBarUtils.tintToolbarRes(this, colorRes)
}

/**
 * Tints a toolbar's title, navigation icon and overflow icon.
 */
object ActionBarUtils {
    fun tintToolbar(toolbar: Toolbar, colorHex: String) = tintToolbar(toolbar, Color.parseColor(colorHex))

    fun tintToolbarRes(toolbar: Toolbar, colorRes: Int) = tintToolbar(toolbar, ContextCompat.getColor(toolbar.context, colorRes))

    fun tintToolbar(toolbar: Toolbar, color: Int) {
        toolbar.setTitleTextColor(color)
        toolbar.navigationIcon?.let { toolbar.navigationIcon = tinted(it, color) }
        toolbar.overflowIcon?.let { toolbar.overflowIcon = tinted(it, color) }
    }

    private fun tinted(drawable: Drawable, color: Int) =
        DrawableCompat.wrap(drawable).mutate().also { DrawableCompat.setTint(it, color) }
}

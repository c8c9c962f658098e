package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import kotlin.math.roundToInt

object DisplayUtils {
    private val metrics: DisplayMetrics get() = appContext.resources.displayMetrics

    fun dpToPx(dp: Int): Int = (dp * metrics.density).roundToInt()
    fun dpToPx(dp: Float): Float = dp * metrics.density
    fun dpToPx(dp: Double): Double = dp * metrics.density

    fun pxToDp(px: Int): Int = (px / metrics.density).roundToInt()
    fun pxToDp(px: Float): Float = px / metrics.density
    fun pxToDp(px: Double): Double = px / metrics.density

    fun spToPx(sp: Int): Int = spToPx(sp.toFloat()).roundToInt()
    fun spToPx(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)
    fun spToPx(sp: Double): Double = spToPx(sp.toFloat()).toDouble()

    @Suppress("DEPRECATION")
    private fun displayMetrics(activity: Activity) =
        DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }

    fun getDisplayWidthPx(activity: Activity): Int = displayMetrics(activity).widthPixels

    fun getDisplayHeightPx(activity: Activity): Int = displayMetrics(activity).heightPixels

    /** The system's status_bar_height dimen, 0 when the system has none. */
    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    fun hideSoftKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.currentFocus ?: activity.window.decorView
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/*
 * Converts between dp, sp and px using the app's display metrics, and reads an activity's screen
 * size and status bar height or hides its soft keyboard. The extension properties and functions
 * only forward to DisplayUtils, which does the work. Int overloads round to the nearest whole
 * pixel, while Float and Double keep fractions.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import kotlin.math.roundToInt

/**
 * The px properties return the receiver unchanged, so a value already in pixels can be marked as
 * such without converting it.
 */
val Int.px get() = this

val Float.px get() = this

val Double.px get() = this

val Int.dp get() = DisplayUtils.dpToPx(this)

val Float.dp get() = DisplayUtils.dpToPx(this)

val Double.dp get() = DisplayUtils.dpToPx(this)

val Int.dpToPx get() = DisplayUtils.dpToPx(this)

val Float.dpToPx get() = DisplayUtils.dpToPx(this)

val Double.dpToPx get() = DisplayUtils.dpToPx(this)

val Int.pxToDp get() = DisplayUtils.pxToDp(this)

val Float.pxToDp get() = DisplayUtils.pxToDp(this)

val Double.pxToDp get() = DisplayUtils.pxToDp(this)

val Int.spToPx get() = DisplayUtils.spToPx(this)

val Float.spToPx get() = DisplayUtils.spToPx(this)

val Double.spToPx get() = DisplayUtils.spToPx(this)

val Activity.displeyWidthPx get() = DisplayUtils.getDisplayWidthPx(this)

val Activity.displeyHeightPx get() = DisplayUtils.getDisplayHeightPx(this)

val Activity.statusBarHeight get() = DisplayUtils.getStatusBarHeight(this)

fun Activity.hideSoftKeyboard() = DisplayUtils.hideSoftKeyboard(this)

object DisplayUtils {
    // Re-reads appContext's display metrics on every access, so a change in density is picked up.
    private val metrics: DisplayMetrics get() = appContext.resources.displayMetrics

    // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which rounds to 28.
    fun dpToPx(dp: Int): Int = (dp * metrics.density).roundToInt()
    fun dpToPx(dp: Float): Float = dp * metrics.density
    fun dpToPx(dp: Double): Double = dp * metrics.density

    fun pxToDp(px: Int): Int = (px / metrics.density).roundToInt()
    fun pxToDp(px: Float): Float = px / metrics.density
    fun pxToDp(px: Double): Double = px / metrics.density

    // Converts through the Float overload, and the Double overload also narrows to Float first.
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
        // Falls back to the decor view when nothing has focus, so there is always a window token
        // to pass.
        val view = activity.currentFocus ?: activity.window.decorView
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

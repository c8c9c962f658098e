package cz.jalmevel.et_kutils

import android.app.Activity

/**
 * px returns the value unchanged and marks it as already in pixels.
 */
val Int.px get() = this

val Float.px get() = this

val Double.px get() = this

/**
 * dp is the same as dpToPx, kept as a shorter name.
 */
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

/**
 * displeyWidthPx and displeyHeightPx keep their spelling, so renaming them breaks callers.
 */
val Activity.displeyWidthPx get() = DisplayUtils.getDisplayWidthPx(this)

val Activity.displeyHeightPx get() = DisplayUtils.getDisplayHeightPx(this)

val Activity.statusBarHeight get() = DisplayUtils.getStatusBarHeight(this)

fun Activity.hideSoftKeyboard() = DisplayUtils.hideSoftKeyboard(this)

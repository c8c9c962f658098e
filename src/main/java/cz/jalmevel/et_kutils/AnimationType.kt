package cz.jalmevel.et_kutils

/**
 * Fragment transaction animations: enter, exit, popEnter, popExit.
 */
enum class AnimationType(val enter: Int, val exit: Int, val popEnter: Int, val popExit: Int) {
    FADE(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out),
    SLIDE(R.anim.et_slide_in_right, R.anim.et_slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right),
    SLIDE_BOTTOM(R.anim.et_slide_in_bottom, android.R.anim.fade_out, android.R.anim.fade_in, R.anim.et_slide_out_bottom)
}

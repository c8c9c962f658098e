package cz.jalmevel.et_kutils

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

fun FragmentTransaction.addMyAnimation(animationType: AnimationType): FragmentTransaction {
    AnimationUtils.addMyAnimation(this, animationType)
    return this
}

fun FragmentTransaction.addMyAnimationWithSharedElement(animationType: AnimationType, fragment: Fragment, sharedElement: View, context: Context): FragmentTransaction {
    AnimationUtils.addMyAnimationWithSharedElement(this, animationType, fragment, sharedElement, context)
    return this
}

/**
 * Defaults to 300 ms; after, when given, is passed on to run at the end.
 */
fun View.fadeInAndShow(duration: Long = 300, after: (() -> Unit)? = null) {
    AnimationUtils.fadeInAndShow(this, duration = duration, after = after)
}

fun View.slideFromBottom(duration: Long = 300, after: (() -> Unit)? = null) {
    AnimationUtils.slideFromBottom(this, duration = duration, after = after)
}

/**
 * A null timeMs leaves the duration to AnimationUtils.collapse.
 */
fun View.collapse(timeMs: Long? = null) {
    AnimationUtils.collapse(this, timeMs)
}

fun View.expand(timeMs: Long? = null) {
    AnimationUtils.expand(this, timeMs)
}

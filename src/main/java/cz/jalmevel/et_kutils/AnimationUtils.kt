package cz.jalmevel.et_kutils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.transition.TransitionInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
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

object AnimationUtils {
    fun addMyAnimation(transaction: FragmentTransaction, animationType: AnimationType) {
        transaction.setCustomAnimations(animationType.enter, animationType.exit, animationType.popEnter, animationType.popExit)
    }

    /** The fragment's shared element moves from sharedElement (which needs a transition name). */
    fun addMyAnimationWithSharedElement(transaction: FragmentTransaction, animationType: AnimationType, fragment: Fragment, sharedElement: View, context: Context) {
        fragment.sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(android.R.transition.move)
        addMyAnimation(transaction, animationType)
        transaction.setReorderingAllowed(true)
        transaction.addSharedElement(sharedElement, ViewCompat.getTransitionName(sharedElement)!!)
    }

    fun fadeInAndShow(view: View, duration: Long = 300, after: (() -> Unit)? = null) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).withEndAction { after?.invoke() }
    }

    /** Slides the view up from below its own height (the screen's while it has none). */
    fun slideFromBottom(view: View, duration: Long = 300, after: (() -> Unit)? = null) {
        view.translationY = (if (view.height > 0) view.height else view.resources.displayMetrics.heightPixels).toFloat()
        view.visibility = View.VISIBLE
        view.animate().translationY(0f).setDuration(duration).withEndAction { after?.invoke() }
    }

    /** Animates the height down to 0, then GONE; without timeMs 1 ms per dp. */
    fun collapse(view: View, timeMs: Long? = null) {
        val start = view.measuredHeight
        val params = view.layoutParams
        val origHeight = params.height
        animateHeight(view, start, 0, timeMs) {
            view.visibility = View.GONE
            params.height = origHeight
            view.requestLayout()
        }
    }

    /** Shows the view and animates its height from 0 to its wrap_content height. */
    fun expand(view: View, timeMs: Long? = null) {
        val parentWidth = (view.parent as? View)?.width ?: 0
        view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val target = view.measuredHeight
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        animateHeight(view, 0, target, timeMs) {
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.requestLayout()
        }
    }

    private fun animateHeight(view: View, from: Int, to: Int, timeMs: Long?, end: () -> Unit) {
        ValueAnimator.ofInt(from, to).apply {
            duration = timeMs ?: Math.abs(to - from).toFloat().pxToDp.toLong()
            addUpdateListener {
                view.layoutParams.height = it.animatedValue as Int
                view.requestLayout()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = end()
            })
            start()
        }
    }
}

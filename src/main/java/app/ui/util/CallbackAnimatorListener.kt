/*
 * Listener that detaches itself from the ObjectAnimator it was built with when the animation is
 * cancelled or ends; only onAnimationEnd runs the optional callback, after detaching.
 */
package app.ui.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

public class CallbackAnimatorListener constructor(
    private val animator: ObjectAnimator,
    private val callback: (() -> Unit)?
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animation: Animator) {
        this.animator.removeListener(this)
    }

    override fun onAnimationEnd(animation: Animator) {
        this.animator.removeListener(this)
        this.callback?.invoke()
    }
}

/*
 * Runs the second half of a bounce. When the forward scale animation ends, it starts a new
 * animator that brings scaleX and scaleY back to 1 over half of duration, and onFinished is called
 * only when that return animation ends. Cancelling either half snaps the scale back to 1 and skips
 * onFinished. Each listener removes itself from its own animator once it has done its work.
 */
package app.ui.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

internal class BounceAnimatorListener(
    private val view: View,
    private val animator: ObjectAnimator,
    private val duration: Long,
    private val onFinished: (() -> Unit)?
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        view.scaleX = 1f
        view.scaleY = 1f
        animator.removeListener(this)
    }

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        // With duration 200, the return runs for 100 ms, which matches the 100 ms forward half
        // started by TalrerelAnimator.
        val reverse = AnimatorManager.animateProperties(view,
            AnimatorManager.PropertyAnimation(AnimatorManager.AnimatedProperty.SCALE_X, 1f),
            AnimatorManager.PropertyAnimation(AnimatorManager.AnimatedProperty.SCALE_Y, 1f))
            .setDuration(duration / 2)
        reverse.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                view.scaleX = 1f
                view.scaleY = 1f
                reverse.removeListener(this)
            }

            override fun onAnimationEnd(animation: Animator) {
                reverse.removeListener(this)
                onFinished?.invoke()
            }
        })
        reverse.start()
    }
}

/*
 * Listener that detaches itself from the ObjectAnimator it was given on cancel or on end; the
 * optional callback runs only from onAnimationEnd, after the listener is removed.
 */
package app.ui.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

public class CallbackAnimatorListenerCopy constructor(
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

/*
 * Swaps in a view once an animator finishes. The container is emptied, and the view is added fully
 * transparent and then faded in.
 */
package app.ui.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup

class CrossFadeListener(
    val animator: ObjectAnimator,
    val container: ViewGroup,
    val view: View?,
    val duration: Long
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Detached first so a later run of the same animator does not repeat the swap.
        animator.removeListener(this)
        container.removeAllViews()
        view!!.alpha = 0f
        container.addView(view)
        // The fade-in takes half of duration; for example, 400 ms gives a 200 ms fade-in.
        AnimatorManager.animateProperty(
            view,
            AnimatorManager.AnimatedProperty.ALPHA,
            view.alpha,
            1.0f,
        )
            .setDuration(duration / 2)
            .start()
    }
}

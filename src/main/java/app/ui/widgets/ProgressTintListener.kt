/*
 * Forwards each animation frame's value to the factory's progress bar as its secondary progress.
 */
package app.ui.widgets

import android.animation.ValueAnimator
import com.talrerel.osmose.android.util.views.TalrerelProgressBar
import com.talrerel.osmose.android.util.views.TalrerelProgressBar.SecondaryProgressAnimatorFactory

internal class ProgressTintListener(private val factory: SecondaryProgressAnimatorFactory) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Int values, or this cast fails.
        TalrerelProgressBar.applyAnimatedSecondaryProgress(factory.progressBar, animation.animatedValue as Int)
    }
}

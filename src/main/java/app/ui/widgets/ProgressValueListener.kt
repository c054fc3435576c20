/*
 * Forwards each animation frame's value to the factory's progress bar as its main progress.
 */
package app.ui.widgets

import android.animation.ValueAnimator
import com.talrerel.osmose.android.util.views.TalrerelProgressBar
import com.talrerel.osmose.android.util.views.TalrerelProgressBar.ProgressAnimatorFactory

internal class ProgressValueListener(private val factory: ProgressAnimatorFactory) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Needs an Int-valued animator, and the cast fails on any other value type.
        TalrerelProgressBar.applyAnimatedProgress(factory.progressBar, (animation.animatedValue as Int).toInt())
    }
}

/*
 * Animates a button of a TalrerelButtonLayout into view when invoked. If from differs from to, the
 * view first gets an instant animation of the layout's transition type with setInvisible set. It
 * then slides in from the side matching layout.position, with an overshoot. The view is always
 * faded in afterwards, and the fade's callback reports completion through onEnd.
 */
package app.layout.animation

import android.view.animation.OvershootInterpolator
import app.ui.util.AnimationMode
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.ButtonInstance
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position

internal class ButtonLayoutAnimator internal constructor(
    private val layout: TalrerelButtonLayout,
    private val from: ButtonInstance,
    private val to: ButtonInstance?,
    internal val onEnd: () -> Unit
) : () -> Unit {

    override fun invoke() {
        // instantly move the button out, then slide it in from the layout side
        if (from != to) {
            TalrerelAnimator.create(from.view, TalrerelButtonLayout.transitionTypeOf(layout)).apply {
                setInvisible = true
                setMode(AnimationMode.INSTANT)
                start()
            }
            // Left or right layouts slide horizontally, top or bottom layouts vertically.
            val type = when (layout.position) {
                Position.LEFT, Position.RIGHT -> TransitionType.FROM_SIDE_HORIZONTAL
                Position.TOP, Position.BOTTOM -> TransitionType.FROM_SIDE_VERTICAL
            }
            TalrerelAnimator.create(from.view, type).apply {
                interpolator = OvershootInterpolator(1.2f)
                duration = 250
                start()
            }

        }
        // fade the button in
        from.view.alpha = 0.0f
        TalrerelAnimator.create(from.view, TransitionType.ALPHA_IN).apply {
            duration = 250
            // When the fade ends, this wrapper calls onEnd; the fade runs whether or not the slide
            // did.
            callback = ButtonAnimationEndAction(
                    this@ButtonLayoutAnimator
            )
            start()
        }
    }
}

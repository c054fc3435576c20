/*
 * Runs as the function called after the collapse button's fade-out: it flips the button by
 * rotation and starts an ALPHA_IN transition on the same view.
 */
package app.enums.switchmaps

import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType

/**
 * Runs once the banner's collapse button has faded out: the button is turned to point the way the
 * recap will move next (down while collapsed, up while expanded) and fades back in.
 */
internal class AlphaOutCallback(
    private val owner: VisualizationTopBarView,
    private val collapsed: Boolean,
) : () -> Unit {
    override fun invoke() {
        // 180 degrees turns the button upside down; 0 restores its drawn direction.
        owner.bannerRecapButton.rotation = if (collapsed) 180f else 0f
        TalrerelAnimator.create(owner.bannerRecapButton, TransitionType.ALPHA_IN).start()
    }
}

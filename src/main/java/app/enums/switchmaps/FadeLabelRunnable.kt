package app.enums.switchmaps

import androidx.annotation.StringRes
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType

/**
 * Fade the loading label to given text.
 * @param fragment configurator to be animated
 * @param fadeIn if true, will fade in to [labelResId]. Otherwise we fade out.
 * @param labelResId String resource to display, or 0 for no text.
 */
internal class FadeLabelRunnable(
    private val fragment: Visualization3DFragment,
    private val fadeIn: Boolean,
    @param:StringRes @field:StringRes private val labelResId: Int,
) : Runnable {
    /**
     * Does nothing unless the fragment is resumed, so a late post after pause never touches its
     * views.
     */
    override fun run() {
        if (fragment.isResumed) {
            if (fadeIn) {
                // The text is set only when fading in; a labelResId of 0 clears it rather than
                // calling getString.
                fragment.arLoadingText!!.setText(
                    if (labelResId != 0) fragment.getString(labelResId) else null
                )
            }
            // Fading out leaves the current text in place and only animates the view's alpha.
            TalrerelAnimator.Companion.create(
                fragment.arLoadingView!!,
                if (fadeIn) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT,
            ).apply { interpolator = FastOutSlowInInterpolator() }.start()
        }
    }
}

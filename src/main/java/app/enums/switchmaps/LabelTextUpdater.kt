/*
 * Updates the price text, animating the change inside priceContainer unless visibility is also
 * changing.
 */
package app.enums.switchmaps

import android.view.ViewGroup
import androidx.transition.TransitionManager

/**
 * Sets the price label; when the price was already shown and its text changes, the change is
 * animated with the bar's text transition.
 */
internal class LabelTextUpdater(
    private val owner: VisualizationTopBarView,
    private val text: String,
) : (Boolean) -> Unit {
    override fun invoke(visibilityChanged: Boolean) {
        // beginDelayedTransition must come before the text is set so it records the old state;
        // e.g. "10" shown and "12" given starts the transition, same text or a visibility change
        // skips it.
        if (!visibilityChanged && owner.price.text.toString() != text) {
            TransitionManager.beginDelayedTransition(owner.priceContainer as ViewGroup, owner.textTransition)
        }
        owner.price.text = text
    }
}

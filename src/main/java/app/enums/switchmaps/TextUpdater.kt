/*
 * Updates the title text, animating the change inside titleContainer unless visibility is also
 * changing.
 */
package app.enums.switchmaps

import android.view.ViewGroup
import androidx.transition.TransitionManager

/**
 * Sets the project title; when the title was already shown and its text changes, the change is
 * animated with the bar's text transition.
 */
internal class TextUpdater(
    private val owner: VisualizationTopBarView,
    private val text: String,
) : (Boolean) -> Unit {
    override fun invoke(visibilityChanged: Boolean) {
        // The transition starts before the text is set so its start state holds the old title;
        // identical text or a visibility change skips the animation and only sets the text.
        if (!visibilityChanged && owner.title.text.toString() != text) {
            TransitionManager.beginDelayedTransition(owner.titleContainer as ViewGroup, owner.textTransition)
        }
        owner.title.text = text
    }
}

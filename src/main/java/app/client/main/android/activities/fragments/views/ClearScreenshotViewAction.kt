/*
 * Function given the view and a default behaviour. It removes the view's effect result by passing
 * null, then runs the default behaviour, so that behaviour never sees the result still displayed.
 */
package app.client.main.android.activities.fragments.views

import app.enums.switchmaps.VisualizationMainView
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Takes the screenshot panel away, then ends the pending screenshot through [defaultBehavior].
 */
class ClearScreenshotViewAction(
    private val manager: VisualizationMainFragment.ScreenshotManager,
) : (VisualizationMainView, () -> Unit) -> Unit {
    override fun invoke(view: VisualizationMainView, defaultBehavior: () -> Unit) {
        view.displayEffectResult(null)
        defaultBehavior()
    }
}

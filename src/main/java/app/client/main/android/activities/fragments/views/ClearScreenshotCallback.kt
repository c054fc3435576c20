/*
 * Function that clears the manager's screenshotPending flag and nothing else; it touches no view.
 */
package app.client.main.android.activities.fragments.views

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Ends the pending screenshot; run alone when the screen has no view.
 */
class ClearScreenshotCallback(
    private val manager: VisualizationMainFragment.ScreenshotManager,
) : () -> Unit {
    override fun invoke() {
        manager.screenshotPending = false
    }
}

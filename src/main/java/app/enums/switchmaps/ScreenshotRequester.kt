/*
 * Shares the last screenshot through the fragment's screenshot manager when invoked.
 */
package app.enums.switchmaps

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * The action of the "screenshot saved" message: shares the screenshot just taken.
 */
class ScreenshotRequester(
    private val manager: VisualizationMainFragment.ScreenshotManager,
) : () -> Unit {
    override fun invoke() {
        // Delegates on every call, so each tap shares again.
        manager.shareScreenshot()
    }
}

/*
 * Re-initialises the visualization fragment's views with instant animation when invoked.
 */
package app.enums.switchmaps

import app.ui.util.AnimationMode
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Run once the configurator screen is laid out: puts its views in the current mode at once.
 */
class ModeSwitchScheduler(
    private val fragment: VisualizationMainFragment,
) : () -> Unit {
    override fun invoke() {
        // INSTANT makes the views jump to their final state with no animation.
        fragment.initViews(null, AnimationMode.INSTANT)
    }
}

package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.VisualizationMainView

/**
 * Clears the disappearing children of the left and right button containers.
 */
object ClearSideContainers : (VisualizationMainView) -> Unit {
    /**
     * clearDisappearingChildren drops child views still running a removal animation, in both side
     * containers.
     */
    override fun invoke(view: VisualizationMainView) {
        view.leftContainer.clearDisappearingChildren()
        view.rightContainer.clearDisappearingChildren()
    }
}

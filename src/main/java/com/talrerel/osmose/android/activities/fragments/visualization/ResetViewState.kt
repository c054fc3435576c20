/*
 * Asks the visualization view to update its drawing buttons; nothing else is reset here.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.VisualizationMainView

object ResetViewState : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        view.updateDrawingButtons()
    }
}

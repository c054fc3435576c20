/*
 * Passes only MULTI_SELECTION to the view's updateButtons, the same call ShowMainButtons makes
 * with nine buttons.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.ButtonsManager.Buttons.MULTI_SELECTION
import app.enums.switchmaps.VisualizationMainView

object ToggleMultiSelection : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        view.updateButtons(MULTI_SELECTION)
    }
}

/*
 * Passes only PROJECT_EDIT to the view's updateButtons, the same call ShowMainButtons makes with
 * nine buttons.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.ButtonsManager.Buttons.PROJECT_EDIT
import app.enums.switchmaps.VisualizationMainView

object ToggleProjectEdit : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        view.updateButtons(PROJECT_EDIT)
    }
}

/*
 * Passes only PRICE_TOGGLE to the view's updateButtons, the same call ShowMainButtons makes with
 * nine buttons.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.ButtonsManager.Buttons.PRICE_TOGGLE
import app.enums.switchmaps.VisualizationMainView

object TogglePriceButton : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        view.updateButtons(PRICE_TOGGLE)
    }
}

/*
 * Passes nine buttons, from ADD_FURNITURE to WEB, to the view's updateButtons in a single call.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.ButtonsManager.Buttons.ADD_FURNITURE
import app.enums.switchmaps.ButtonsManager.Buttons.DATASHEET
import app.enums.switchmaps.ButtonsManager.Buttons.NEXT_PRODUCT
import app.enums.switchmaps.ButtonsManager.Buttons.POIC
import app.enums.switchmaps.ButtonsManager.Buttons.POII
import app.enums.switchmaps.ButtonsManager.Buttons.PREVIOUS_PRODUCT
import app.enums.switchmaps.ButtonsManager.Buttons.SWITCH_AR
import app.enums.switchmaps.ButtonsManager.Buttons.THEMES
import app.enums.switchmaps.ButtonsManager.Buttons.WEB
import app.enums.switchmaps.VisualizationMainView

object ShowMainButtons : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        // Several buttons go through one call here, whereas each toggle object in this package
        // passes a single button to the same method.
        view.updateButtons(
            ADD_FURNITURE,
            DATASHEET,
            NEXT_PRODUCT,
            PREVIOUS_PRODUCT,
            POIC,
            POII,
            SWITCH_AR,
            THEMES,
            WEB
        )
    }
}

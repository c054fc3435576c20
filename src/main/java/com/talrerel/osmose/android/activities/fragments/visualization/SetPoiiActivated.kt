/*
 * Sets POII's activated flag on the shared button entry, then on its button view; if the view
 * lacks one, only the entry changes.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.ButtonsManager.Buttons
import app.enums.switchmaps.ButtonsManager.Buttons.POII
import app.enums.switchmaps.VisualizationMainView

class SetPoiiActivated(private val activated: Boolean) : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        Buttons.POII.setIsActivated(activated)
        view.getButtonView(POII)?.setActivated(activated)
    }
}

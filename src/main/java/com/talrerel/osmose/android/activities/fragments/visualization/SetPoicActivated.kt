/*
 * Sets POIC's activated flag on the shared button entry, then on its button view; if the view
 * lacks one, only the entry changes.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.ButtonsManager.Buttons
import app.enums.switchmaps.ButtonsManager.Buttons.POIC
import app.enums.switchmaps.VisualizationMainView

class SetPoicActivated(private val activated: Boolean) : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        Buttons.POIC.setIsActivated(activated)
        view.getButtonView(POIC)?.setActivated(activated)
    }
}

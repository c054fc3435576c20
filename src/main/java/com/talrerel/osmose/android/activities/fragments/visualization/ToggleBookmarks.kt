/*
 * Passes only BOOKMARKS to the view's updateButtons, the same call ShowMainButtons makes with nine
 * buttons.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.ButtonsManager.Buttons.BOOKMARKS
import app.enums.switchmaps.VisualizationMainView

object ToggleBookmarks : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        view.updateButtons(BOOKMARKS)
    }
}

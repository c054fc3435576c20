/*
 * Applies an instant or animated mode to the view's button containers, then has the top bar update
 * its visibility once that mode is set.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ui.util.AnimationMode
import app.enums.switchmaps.ButtonsManager
import app.enums.switchmaps.VisualizationMainView

class ApplyButtonAnimation(private val instant: Boolean) : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        // instant set to true gives INSTANT; false gives ANIMATE.
        val animType =
            if (instant) {
                AnimationMode.INSTANT
            } else {
                AnimationMode.ANIMATE
            }
        ButtonsManager.applyAnimation(view.buttonContainers, animType)
        view.topBar.updateVisibility()
    }
}

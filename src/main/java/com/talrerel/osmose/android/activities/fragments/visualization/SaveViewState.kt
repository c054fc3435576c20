/*
 * Writes the POI popup's state into the Bundle supplied at construction; no other view state is
 * saved.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import app.enums.switchmaps.VisualizationMainView

class SaveViewState(private val outState: Bundle) : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        view.poiPopup.saveState(outState)
    }
}

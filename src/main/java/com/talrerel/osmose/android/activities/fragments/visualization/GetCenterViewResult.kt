/*
 * Refreshes the view's button layouts and returns whatever that refresh call returns, typed as
 * Any?.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.VisualizationMainView

object GetCenterViewResult : (VisualizationMainView, () -> Unit) -> Any? {
    override fun invoke(
        view: VisualizationMainView,
        action: () -> Unit
    ): Any? = view.refreshButtonLayouts()
}

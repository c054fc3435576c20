package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics.AnalyticsHub
import app.catalog.categories.AppComponent
import app.enums.switchmaps.VisualizationMainView

object UpdateButtonState : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        // Both AR states come from the same user context manager and are passed together, primary
        // first.
        view.updateArStates(
            (AnalyticsHub.current() as AppComponent).userContextManager.primaryArState,
            (AnalyticsHub.current() as AppComponent).userContextManager.secondaryArState
        )
    }
}

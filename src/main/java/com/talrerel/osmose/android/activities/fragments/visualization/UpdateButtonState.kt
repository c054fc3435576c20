/*
 * Reads the primary and secondary AR states from the user context manager and passes both, in that
 * order, to the view's updateArStates.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics.ServiceLocator

import app.catalog.categories.AppComponent
import app.enums.switchmaps.VisualizationMainView

object UpdateButtonState : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        view.updateArStates(
            ServiceLocator.get<AppComponent>().userContextManager.primaryArState,
            ServiceLocator.get<AppComponent>().userContextManager.secondaryArState
        )
    }
}

package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics.ServiceLocator

import app.catalog.categories.AppComponent
import app.tracking.config.InitializationStates
import app.enums.switchmaps.ButtonsManager.Buttons.POIC
import app.enums.switchmaps.ButtonsManager.Buttons.POII
import app.enums.switchmaps.VisualizationMainView

object UpdatePoiButtonsEnabled : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        // Nothing changes until the component has started and the camera setting is on; otherwise
        // both POI buttons keep their previous enabled state.
        if (ServiceLocator.get<AppComponent>().started &&
            ServiceLocator.get<AppComponent>().stateManager.mode3d.useCamera()
        ) {
            val poii = view.getButtonView(POII)
            val poic = view.getButtonView(POIC)
            val isTracking =
                ServiceLocator.get<AppComponent>().stateManager.arState == InitializationStates.TrackingState.TRACKING
            // Either button may be absent from the view, and a missing one is skipped.
            poii?.setEnabled(isTracking)
            poic?.setEnabled(isTracking)
        }
    }
}

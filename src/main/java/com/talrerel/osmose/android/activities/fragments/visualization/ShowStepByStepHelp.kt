/*
 * When the tutorial state is FIRST_LOAD_FINISHED, help is ended through the configurator
 * controller. Otherwise the fragment's base controller is asked to show the step-by-step help by
 * name. In both cases the fragment's toolbar visibility is updated afterwards.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics.ServiceLocator

import app.catalog.categories.AppComponent
import app.configurator.actions.UserContextManager
import app.enums.switchmaps.VisualizationMainView

class ShowStepByStepHelp(private val fragment: VisualizationMainFragment) : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        val controller = fragment.baseController
        if (ServiceLocator.get<AppComponent>().stateManager.tutorialState == UserContextManager.UserTutorialState.FIRST_LOAD_FINISHED) {
            ServiceLocator.get<AppComponent>().configuratorController.onHelpFinished()
        } else {
            controller.showHelp("MainVisualizationFragmentStepByStepHelp")
        }
        fragment.updateToolbarVisibility()
    }
}

/*
 * On a navigation view callback, sets the search panel state to true. Then, if the chooser
 * controller is enabled, it marks navigation as requested and shows either the current selection
 * or the list.
 */
package app.chooser.navigation

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base

import app.screens.controllers.ConfigurationChooserController

class ChooserNavigationHandler(val owner: NavigationBackAction) : Function1<ChooserNavigation_Base.BaseView, Unit> {

    override fun invoke(view: ChooserNavigation_Base.BaseView) {
        ChooserNavigation_Base.setSearchPanelState(owner.navigation, true)
        // The !! throws if the navigation has no chooser controller, and the cast throws for any
        // other controller type.
        val controller = owner.navigation.chooserController!! as ConfigurationChooserController
        if (controller.enabled) {
            // The flag is set before showSelection or showList runs, so either path sees the
            // request.
            controller.state().navigationRequested = true
            if (controller.state().hasSelection) {
                controller.showSelection()
            } else {
                controller.showList()
            }
        }
    }
}

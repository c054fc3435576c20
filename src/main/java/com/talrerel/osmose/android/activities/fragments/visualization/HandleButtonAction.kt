/*
 * Moves the step-by-step help on by one step. The current step, if there is one, comes from the
 * optional, and the provider is asked for the index after it, with button containers supplied from
 * the view. A BUTTON step whose button sits in a closed group with sub-buttons runs only after
 * that group is made visible. Other steps run at once and have their layouts refreshed. When no
 * step follows, the configurator screen is hidden and the configurator controller is told that
 * help is finished.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics.ServiceLocator

import app.catalog.categories.AppComponent
import app.ui.util.HelpStepProvider
import app.preferences.CustomAppPreferences
import app.enums.switchmaps.ButtonActionHandler
import app.enums.switchmaps.ButtonContainerProvider
import app.enums.switchmaps.ReadyRunnable
import app.enums.switchmaps.VisualizationMainView
import com.google.common.base.Optional

class HandleButtonAction(
    val fragment: VisualizationMainFragment,
    private val optional: Optional<*>
) : (VisualizationMainView) -> Unit {
    override fun invoke(view: VisualizationMainView) {
        // Without a current step this stays -1, so index 0 is requested; a current step at index 3
        // requests index 4.
        var nextIndex = -1
        if (optional.isPresent) {
            // The optional's content must be a HelpStep, or the cast throws.
            nextIndex = (optional.get() as HelpStepProvider.HelpStep).index
        }
        val nextStep = HelpStepProvider.getInstance()
            .getHelpStep(view.context, nextIndex + 1, buttonsGetter = ButtonContainerProvider(view))
        if (nextStep != null) {
            val runnable = ReadyRunnable(this, view, nextStep)
            when (nextStep.data.type) {
                HelpStepProvider.StepType.BUTTON -> {
                    val bm = view.buttonsManager
                    val container = view.buttonContainers
                    // A BUTTON step must carry a button key, or the !! throws.
                    val button = bm.buttons[nextStep.data.button!!]
                    var refresh = false
                    // A button missing from the manager still runs the step and refreshes the
                    // layouts.
                    if (button == null) {
                        runnable.run()
                        refresh = true
                    } else {
                        val group = bm.buttonGroups[button.parentGroupKey]
                        if (group != null && group.hasSubButton && !group.opened) {
                            // The button sits in a closed group: open it first, then run the step
                            bm.makeButtonVisible(
                                container,
                                group.groupKey,
                                true,
                                ButtonActionHandler(runnable)
                            )
                        } else {
                            runnable.run()
                            // Layouts are refreshed here unless the button's group has its menu
                            // open.
                            if (group == null || !group.isMenuOpen) {
                                refresh = true
                            }
                        }
                    }
                    if (refresh) {
                        view.refreshButtonLayouts()
                    }
                }
                else -> {
                    view.refreshButtonLayouts()
                    runnable.run()
                }
            }
        } else {
            CustomAppPreferences.hideScreen(view.context, "CONFIGURATOR_SCREEN_ID")
            ServiceLocator.get<AppComponent>().configuratorController.onHelpFinished()
        }
    }
}

/*
 * Runnable that, unless the activity is finishing, shows the AR reset button only when ARCore is
 * available and the scene state is exactly TRACKING. It then has the view update both the AR
 * switch and reset buttons.
 */
package app.client.main.android.activities.fragments.views

import android.app.Activity
import app.enums.switchmaps.ButtonsManager.Buttons
import app.enums.switchmaps.VisualizationMainView
import app.tracking.config.InitializationStates.TrackingState

/**
 * Brings the AR buttons of the screen in line with the tracking state of the scene, once the
 * content has been laid out.
 */
class ArStateUpdateRunnable(
    private val view: VisualizationMainView,
    private val arSceneState: TrackingState,
    private val activity: Activity,
    private val isArCoreAvailable: Boolean,
) : Runnable {
    override fun run() {
        // Posted work may run after the screen has gone.
        if (activity.isFinishing) {
            return
        }
        // The AR reset is only offered once ARCore tracks the scene.
        val tracking = isArCoreAvailable && arSceneState == TrackingState.TRACKING
        // The reset button may be absent from this view; its displayed flag is set only when the
        // view has it.
        if (view.getButtonView(Buttons.RESET_AR) != null) {
            view.setButtonDisplayed(Buttons.RESET_AR, tracking)
        }
        // Runs even when the reset button is absent, so the switch button is updated on every run.
        view.updateButtons(Buttons.SWITCH_AR, Buttons.RESET_AR)
    }
}

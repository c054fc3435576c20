/*
 * Reveals the touch-intercept view and asks the fragment to display one help step.
 */
package app.enums.switchmaps

import app.ui.util.HelpStepProvider.HelpStep
import com.talrerel.osmose.android.activities.fragments.visualization.HandleButtonAction

/**
 * Shows the help step [step] once its button can be seen.
 */
class ReadyRunnable(
    private val action: HandleButtonAction,
    private val view: VisualizationMainView,
    private val step: HelpStep,
) : Runnable {
    override fun run() {
        // Touches are blocked before the step appears; resetStepHelp hides this view again.
        view.touchInterceptView.visibility = android.view.View.VISIBLE
        action.fragment.displayStep(step)
    }
}

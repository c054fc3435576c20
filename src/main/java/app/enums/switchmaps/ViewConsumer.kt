/*
 * Passes a shown help bubble view and its help step to the fragment for filling.
 */
package app.enums.switchmaps

import android.view.View
import app.ui.util.HelpStepProvider.HelpStep
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.core.tools.interfaces.Action1

/**
 * Fills the help bubble's view with the step [item] once the bubble is shown.
 */
class ViewConsumer(
    private val fragment: VisualizationMainFragment,
    private val item: HelpStep,
) : Action1<View> {
    override fun call(value: View) {
        // Called with the bubble's view as value; the step was fixed when this consumer was built.
        fragment.displayStepViews(value, item)
    }
}

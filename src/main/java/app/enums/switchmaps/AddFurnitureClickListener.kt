package app.enums.switchmaps

import android.view.View
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput
import app.analytics.AnalyticsHub

/**
 * Sends the add furniture input.
 */
internal object AddFurnitureClickListener : View.OnClickListener {
    /**
     * Only forwards ADD_FURNITURE to the analytics hub; the clicked view is ignored.
     */
    override fun onClick(view: View) {
        AnalyticsHub.ServiceLocator.getInstance().onInput(ConfiguratorInput.ADD_FURNITURE)
    }
}

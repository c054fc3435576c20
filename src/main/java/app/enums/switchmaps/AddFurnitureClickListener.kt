/*
 * Turns every click on its view into the ADD_FURNITURE configurator input, sent to the input
 * listener ServiceLocator returns at click time.
 */
package app.enums.switchmaps

import app.analytics.ServiceLocator

import android.view.View
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput

/**
 * Sends the add furniture input.
 */
internal object AddFurnitureClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ServiceLocator.inputListener().onInput(ConfiguratorInput.ADD_FURNITURE)
    }
}

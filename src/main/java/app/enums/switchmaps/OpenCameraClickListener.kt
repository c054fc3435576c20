/*
 * Sends the WHITEPAGE_OPEN_CAMERA configurator input to the listener from ServiceLocator on every
 * click, whatever view was clicked.
 */
package app.enums.switchmaps

import app.analytics.ServiceLocator

import android.view.View
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput

/**
 * Open camera when on white page
 */
internal object OpenCameraClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ServiceLocator.inputListener().onInput(ConfiguratorInput.WHITEPAGE_OPEN_CAMERA)
    }
}

/*
 * Clears the controller's capture controller; it is scheduled when the capture-results stream
 * reports an error.
 */
package app.configurator.capture

import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl

internal object ClearEditorAction : (ConfiguratorControllerImpl) -> Unit {
    override fun invoke(function: ConfiguratorControllerImpl) {
        function.captureController.clear()
    }
}

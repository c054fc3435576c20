/*
 * Requests the editor mask through EditorGetMaskCommand on the shared command queue. The request
 * is skipped entirely while the capture controller is busy or MaterialUtils is not initialized.
 */
package app.configurator.capture

import app.command.CommandFactory
import app.command.MaterialUtils
import app.command.edit.EditorGetMaskCommand
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl

/**
 * Sends [EditorGetMaskCommand] when the capture controller is idle.
 */
internal object SaveCameraAction : (ConfiguratorControllerImpl) -> Unit {
    override fun invoke(appComponent: ConfiguratorControllerImpl) {
        if (!appComponent.captureController.isBusy && MaterialUtils.isInitialized()) {
            // Pending capture work is flushed first. The command gets no callbacks, so its outcome
            // is not reported back here.
            appComponent.captureController.flush()
            val factory = CommandFactory.instance
            val command = EditorGetMaskCommand(factory.manager)
            command.onSuccess = null
            command.onError = null
            factory.queue.enqueue(command)
        }
    }
}

/*
 * Starts one pose capture through the shared command queue and marks ConfiguratorCapturesImpl as
 * waiting, so that its captures subscription turns the next result into a project. Failures of the
 * command go to CaptureCreationErrorHandler.
 */
package app.configurator.capture

import app.command.CommandFactory
import app.command.edit.CmdCapturePose
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl

/**
 * Starts a capture when none is in progress.
 */
internal class StartCaptureAction(private val controller: ConfiguratorCapturesImpl) :
    (ConfiguratorControllerImpl) -> Unit {
    override fun invoke(appComponent: ConfiguratorControllerImpl) {
        if (!appComponent.captureController.isBusy) {
            // A second start while a result is awaited is ignored, so only one result is expected
            // at a time.
            if (controller.captureState === ConfiguratorCaptures.UserCaptureState.NO_CURRENT_CAPTURE) {
                controller.captureState =
                    ConfiguratorCaptures.UserCaptureState.WAITING_FOR_RESULT
                appComponent.captureController.begin()
                val errorHandler = CaptureCreationErrorHandler(appComponent)
                val factory = CommandFactory.instance
                val command = CmdCapturePose(factory.manager)
                command.onSuccess = null
                command.onError = errorHandler
                factory.queue.enqueue(command)
            }
            // Runs whenever the capture controller is idle, so the buttons are refreshed and
            // disabled while the state is waiting.
            controller.updateButtons()
        }
    }
}

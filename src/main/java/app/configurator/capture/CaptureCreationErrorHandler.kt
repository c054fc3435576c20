/*
 * Serves as the onError listener that StartCaptureAction attaches to its pose-capture command. On
 * failure it reports a camera error built from the localized capture-creation text, not from the
 * thrown exception, and then clears the capture controller that the action had begun.
 */
package app.configurator.capture

import app.command.MaterialUtils
import app.analytics.ServiceLocator
import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import errors.ReportException

/**
 * Reports a capture creation failure and clears the capture controller.
 */
internal class CaptureCreationErrorHandler(private val controller: ConfiguratorControllerImpl) :
    MaterialUtils.ErrorListener {
    override fun onError(e: Exception) {
        ServiceLocator.logs().accept(
            ErrorFactory.create(
                ReportException(
                    Model.instance().text(Strings.ERROR_CAPTURE_CREATION)
                )
            ).camera
        )
        controller.captureController.clear()
    }
}

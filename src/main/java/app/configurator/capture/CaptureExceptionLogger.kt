package app.configurator.capture

import app.command.MaterialUtils
import app.analytics.ServiceLocator
import catalog.logs.CameraError.ErrorFactory

/**
 * Reports errors raised while posting the camera event.
 */
internal object CaptureExceptionLogger : MaterialUtils.ErrorListener {
    /**
     * Only reports the error; no capture state or controller is changed.
     */
    override fun onError(e: Exception) {
        ServiceLocator.logs().accept(ErrorFactory.create(e).camera)
    }
}

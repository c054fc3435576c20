/*
 * Puts the first user capture of the displayed project back on its original camera. When the 3D
 * mode shows captures, it also sends that camera's position, direction, up vector and field of
 * view as a transform event.
 */
package app.configurator.capture

import app.capture.CaptureResult
import app.command.MaterialUtils
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl

/**
 * Reset the camera position to capture initial one.
 */
internal object ResetCameraAction : (ConfiguratorControllerImpl) -> Unit {
    override fun invoke(appComponent: ConfiguratorControllerImpl) {
        val captureOpt = appComponent.stateManager
            .displayedState
            .project
            .environment()
            .userCaptures()
            .first()
        // Without any user capture, the action does nothing.
        if (captureOpt.isPresent) {
            captureOpt.get().resetToOriginalCamera()
            // The capture's model is reset even when MaterialUtils is not initialized; only the
            // event is skipped.
            if (MaterialUtils.isInitialized() && appComponent.stateManager.mode3d.displayCapture()) {
                val captureCamera = CaptureResult()
                val position = captureOpt.get().cameraPosition
                captureCamera.position.set(position.x, position.y, position.z)
                val direction = captureOpt.get().cameraDirection
                captureCamera.direction.set(direction.x, direction.y, direction.z)
                val up = captureOpt.get().cameraUp
                captureCamera.up.set(up.x, up.y, up.z)
                captureCamera.fieldOfView = captureOpt.get().fov
                // Errors from posting are reported through CaptureExceptionLogger.
                MaterialUtils.postTransformEvent(null, CaptureExceptionLogger, captureCamera)
            }
        }
    }
}

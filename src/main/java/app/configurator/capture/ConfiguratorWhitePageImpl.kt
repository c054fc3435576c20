/*
 * Controller extension for the white page camera. subscribeToModeChange shows or hides the camera
 * on every capture button listener. pictureReceived marks a picture as awaited and starts the
 * progress bar, and savePicture ends both, then loads the displayed state rebuilt as a white page
 * draft. saveCapture registers the capture save under the WHITEPAGE_VALIDATE input.
 * isWaitingForPicture keeps each progress bar start paired with one finish, which clear relies on.
 */
package app.configurator.capture

import app.catalog.categories.ConfiguratorControllerExtension
import app.configurator.state.ProjectState
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import app.geometry.FloatPoint
import app.geometry.IntPoint
import java.io.File
import ui.listeners.ConfiguratorInputsListener

/**
 * The white page photo taking: the camera screen shows while the white page camera mode runs, and
 * the picture it takes becomes the white page draft of the displayed project, opened in the white
 * page editor.
 */
class ConfiguratorWhitePageImpl : ConfiguratorControllerExtension() {
    /** True between the shutter and the picture's file being written. */
    var isWaitingForPicture = false
        private set

    /** Called when a 3D mode starts: the camera screen shows in the white page camera mode only. */
    fun subscribeToModeChange() {
        controllerOp {
            // Read once, before the views run, so every button listener gets the same answer.
            val active = stateManager.mode3d == Mode3d.WHITEPAGE_CAMERA
            runOnViews {
                for (button in uiListeners.captureButtonListeners) {
                    if (active) {
                        button.showWhitePageCamera()
                    } else {
                        button.hideWhitePageCamera(false)
                    }
                }
            }
        }
    }

    /** The camera took the picture: the loading shows until its file is written. */
    fun pictureReceived() {
        controllerOp {
            // Set in the same controller operation as the progress bar start it pairs with.
            isWaitingForPicture = true
            progressBar.start()
        }
    }

    /**
     * The picture is written: it becomes the photo of the displayed project's white page draft,
     * with the camera it was taken with, and the draft opens in the white page editor.
     */
    fun savePicture(file: File, maxCameraResolution: IntPoint, focalLength: FloatPoint, sensorSize: FloatPoint) {
        controllerOp {
            isWaitingForPicture = false
            progressBar.finish()
            val state = stateManager.displayedState.copy()
            val environment = state.project.environment()
            // The type is switched to WHITEPAGE_DRAFT before the photo and camera info are set on
            // the environment's white page draft.
            environment.setType(EnvironmentType.WHITEPAGE_DRAFT)
            environment.whitePageDraft().setPhoto(file.absolutePath)
            environment.whitePageDraft().setCameraInfo(maxCameraResolution, focalLength, sensorSize)
            state.loadMode = ProjectState.LoadMode.UPDATE_CAPTURE
            state.preferred3dMode = Optional.of(Mode3d.WHITEPAGE_EDITOR)
            loadState(state)
        }
    }

    /** The white page editor is validated: its edited capture is saved ([SaveCaptureCallable]). */
    fun saveCapture() {
        controllerOp {
            subscriptionRegistry.replace(ConfiguratorInputsListener.Inputs.WHITEPAGE_VALIDATE, SaveCaptureCallable(inputMultiplexer.captureDraftHolder, this))
        }
    }

    /** Forgets a picture still awaited. */
    fun clear() {
        // The bar is finished only while a picture is awaited, so clear never finishes a bar that
        // pictureReceived did not start.
        if (isWaitingForPicture) {
            controllerOp { progressBar.finish() }
        }
        // Cleared outside controllerOp, so the flag is false when clear returns, whether or not a
        // picture was awaited.
        isWaitingForPicture = false
    }
}

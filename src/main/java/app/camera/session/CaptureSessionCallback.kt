/*
 * Starts the camera preview once a capture session has finished configuring, if the owner's
 * fragment still has an open camera device. It stores the session on the fragment and turns on
 * continuous-picture autofocus. It then applies the fragment's preview settings, builds the
 * preview request and runs it as a repeating request on the background handler. A camera access
 * failure is reported as a camera error with a localized message.
 */
package app.camera.session

import app.analytics.ServiceLocator

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest

import catalog.logs.CameraError
import com.talrerel.osmose.android.maga.R

internal class CaptureSessionCallback(private val owner: CameraSessionOwner) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(captureSession: CameraCaptureSession) {
        val fragment = owner.fragment
        // The camera was closed before the session finished configuring
        if (fragment.cameraDevice == null) {
            return
        }
        fragment.captureSession = captureSession
        try {

            fragment.previewRequestBuilder!!.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            )
            fragment.applyPreviewSettings(fragment.previewRequestBuilder!!)
            // The request is built only after autofocus and the preview settings are set, because
            // a built request keeps only the values present at build time.
            fragment.previewRequest = fragment.previewRequestBuilder!!.build()


            fragment.captureSession!!.setRepeatingRequest(
                    fragment.previewRequest!!,
                    fragment.captureCallback, fragment.backgroundHandler
            )
        } catch (e: CameraAccessException) {
            val logs = ServiceLocator.logs()


            logs.accept(CameraError.ErrorFactory.create(e).setMessage(fragment.getString(R.string.error_no_camera))
                .camera)
            return
        }

    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        // Nothing to do when the session cannot be configured
    }
}

package app.configuration.report

import app.camera.trackball.OrbitCameraController.CameraSettings

/**
 * When built by ConfigurationBatchSettings, namingKey is never null; an absent key becomes the
 * empty string.
 */
class NamedCameraPosition(
        /**
         * The naming camera key to use in the JSON instructions. Used to uniquely identify
         * the product in each angle.
         */
        val namingKey: String?,
        /**
         * The camera position's camera settings.
         */
        val poseCamera: CameraSettings,
        val fovFactor: Int?,
        val targetedLocation: String?)

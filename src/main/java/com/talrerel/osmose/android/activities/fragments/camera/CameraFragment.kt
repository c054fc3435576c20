/*
 * Runs a rear-camera preview and still capture with the legacy android.hardware.Camera API by
 * overriding hooks of _CameraFragmentBase. Opening picks the first back-facing camera, takes the
 * largest supported picture size and the preview size whose aspect ratio best matches it, sets
 * focus and anti-banding, and reports the picture size plus lens-derived values through
 * onCameraOpenFinished. setCameraRotation stores the display rotation in previewRotation, and
 * takePicture later applies it to the decoded JPEG before saving. The nested size classes supply
 * the aspect, area and minimum-size checks used by the selection loops.
 */
package com.talrerel.osmose.android.activities.fragments.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.view.Surface
import app.geometry.FloatPoint
import app.geometry.IntPoint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CameraFragment : _CameraFragmentBase() {

    /**
     * Null until openCameraInternal opens a back camera; setCameraRotation, closeCameraInternal
     * and takePicture dereference it with !!, so they must run only after a successful open.
     */
    private var mCamera: Camera? = null

    /**
     * Info of the opened camera; its orientation is the sensor angle that setCameraRotation
     * subtracts from.
     */
    private var cameraInfo: Camera.CameraInfo? = null
    /**
     * Degrees last passed to setDisplayOrientation; takePicture rotates the saved bitmap by the
     * same amount.
     */
    private var previewRotation: Int = 0

    override fun handleNewSize(viewWidth: Int, viewHeight: Int) {
    }

    /**
     * Does nothing when no camera is open; otherwise stops the preview, re-applies the display
     * orientation for the new activity rotation and restarts it.
     */
    override fun onScreenOrientationChanged(activityRotation: Int) {
        mCamera?.let {
            it.stopPreview()
            setCameraRotation(activityRotation)
            it.startPreview()

        }
    }

    private fun setCameraRotation(activityRotation: Int) {
        val rotation: Int
        // Unknown rotation values fall back to 0 degrees.
        when (activityRotation) {
            Surface.ROTATION_0 -> rotation = 0
            Surface.ROTATION_90 -> rotation = 90
            Surface.ROTATION_180 -> rotation = 180
            Surface.ROTATION_270 -> rotation = 270
            else -> rotation = 0
        }

        val camInfo = cameraInfo
        // Adding 360 keeps the left operand non-negative, so % yields 0..359. Example: sensor
        // orientation 90 with ROTATION_0 gives (90-0+360)%360 = 90; with ROTATION_270 it gives
        // (90-270+360)%360 = 180.
        val previewRotation = (camInfo!!.orientation - rotation + 360) % 360
        this.previewRotation = previewRotation
        mCamera!!.setDisplayOrientation(previewRotation)
    }

    override fun openCameraInternal(width: Int, height: Int) {
        val nbCameras = Camera.getNumberOfCameras()
        mCamera = null
        this.cameraInfo = null
        // One CameraInfo is reused for every index; after the break it holds the chosen camera's
        // data, which is why it is stored only then.
        val cameraInfo = Camera.CameraInfo()
        for (i in 0 until nbCameras) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera = Camera.open(i)
                this.cameraInfo = cameraInfo
                break
            }
        }

        // No back-facing camera among nbCameras, including a device with zero cameras, aborts the
        // open.
        if (mCamera == null) {
            throw IllegalStateException("Could not find back camera !")
        }

        // now let's find the right picture size with best aspect ratio that meets minimum requirements
        val bounds = screenSize()
        val boundSize = TalrerelPictureSize(bounds.x, bounds.y)
        // Both candidates start from the camera's current picture size, which is not checked
        // against meetsMinimumSize.
        var bestSize = TalrerelPictureSize(mCamera!!.parameters.pictureSize)
        var maxSize = TalrerelPictureSize(mCamera!!.parameters.pictureSize)
        for (size in mCamera!!.parameters.supportedPictureSizes) {
            val currentSize = TalrerelPictureSize(size)
            val meetsRequirements = currentSize.meetsMinimumSize()
            // A size replaces bestSize when it reaches 1080 on either side and has a strictly
            // closer aspect ratio to the screen, or an equal one with larger area. Example with a
            // 1920x1080 screen (1.778): 3840x2160 (diff 0) beats 4000x3000 (diff 0.444).
            val currentIsBetter = meetsRequirements && (currentSize.aspectDifference(boundSize) < bestSize.aspectDifference(boundSize) || currentSize.aspectDifference(
                    boundSize
                ).compareTo(
                    bestSize.aspectDifference(
                        boundSize
                    )
                ) == 0 && currentSize.isLargerThan(bestSize))
            if (currentIsBetter) {
                bestSize = currentSize
            }
            // maxSize tracks the largest area among all supported sizes, ignoring the minimum
            // size; it becomes the picture size set below and the size reported to
            // onCameraOpenFinished.
            if (currentSize.isLargerThan(maxSize)) {
                maxSize = currentSize
            }
        }
        val size = IntPoint(maxSize.width, maxSize.height)

        // Now pick the preview size that has the best aspectratio matching the picture size and max size.
        var previewSize = TalrerelPreviewSize(mCamera!!.parameters.previewSize)
        // The preview target is the chosen picture size, so preview and captured frames share an
        // aspect ratio as closely as the camera allows.
        val desiredSize = TalrerelPreviewSize(maxSize)
        for (s in mCamera!!.parameters.supportedPreviewSizes) {
            val currentSize = TalrerelPreviewSize(s)
            val meetsRequirements = currentSize.meetsMinimumSize()
            // A preview size wins on closer aspect ratio to maxSize, ties going to the area
            // nearest maxSize. Example: for 4000x3000 (1.333), 1440x1080 (diff 0) beats 1920x1080
            // (diff 0.444).
            val currentIsBetter = meetsRequirements && (currentSize.aspectDifference(desiredSize) <
                    previewSize.aspectDifference(desiredSize) ||
                    currentSize.aspectDifference(desiredSize)
                        .compareTo(previewSize.aspectDifference(desiredSize)) == 0 &&
                    currentSize.areaDifference(desiredSize) <
                    previewSize.areaDifference(desiredSize))
            if (currentIsBetter) previewSize = currentSize
        }


        // Configure the camera
        val params = mCamera!!.parameters

        params.setPictureSize(maxSize.width, maxSize.height)

        val sensorSize = FloatPoint()
        val fov = FloatPoint()
        val screenRotation = screenRotation()


        var previewSwapped = false

        // Each of the four Surface rotations sets the same preview size and leaves previewSwapped
        // false, so the texture view below gets width then height; any other rotation value sets
        // no preview size.
        if (screenRotation == Surface.ROTATION_0) {
            params.setPreviewSize(previewSize.width, previewSize.height)
        }

        if (screenRotation == Surface.ROTATION_90) {
            params.setPreviewSize(previewSize.width, previewSize.height)
            previewSwapped = false
        }

        if (screenRotation == Surface.ROTATION_180) {
            params.setPreviewSize(previewSize.width, previewSize.height)
        }

        if (screenRotation == Surface.ROTATION_270) {
            params.setPreviewSize(previewSize.width, previewSize.height)
            previewSwapped = false
        }

        // Continuous autofocus
        val focusModes = params.getSupportedFocusModes()
        // Prefers continuous-picture focus, then auto, then infinity; with none of those the
        // current mode is written back unchanged.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY)
        } else {
            params.setFocusMode(params.getFocusMode())
        }

        // Anti-banding
        val antibandingModes = params.getSupportedAntibanding()
        // getSupportedAntibanding can return null when the camera has no anti-banding support,
        // hence the check.
        if (antibandingModes != null && antibandingModes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            params.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO)
        }

        // Both sensorSize components hold the same focal length value, in millimetres per the
        // Camera API.
        val focalLength = params.getFocalLength()
        val verticalFocalLength = params.getFocalLength()

        sensorSize.x = focalLength
        sensorSize.y = verticalFocalLength

        val fovHorizontal = Math.toRadians(params.getHorizontalViewAngle().toDouble())
            .toFloat()
        val fovVertical = Math.toRadians(params.getVerticalViewAngle().toDouble())
            .toFloat()

        // Each axis is 2·tan(angle/2)·focalLength, the extent that view angle covers at the focal
        // distance. Example: 60° and focal length 4 give 2·0.577·4 ≈ 4.62.
        fov.x = 2 * Math.tan(fovHorizontal / 2.0).toFloat() * sensorSize.x
        fov.y = 2 * Math.tan(fovVertical / 2.0).toFloat() * sensorSize.y

        // Parameters read from the camera are a copy, so nothing set above takes effect until it
        // is assigned back here.
        mCamera!!.parameters = params

        // activity!! throws if the fragment is detached; the display's current rotation sets the
        // initial preview orientation.
        val ds = activity!!.windowManager.defaultDisplay
        val deviceRotation = ds.rotation
        setCameraRotation(deviceRotation)
        this.withViewSafe {
            textureView.setAspectRatio(
                if (previewSwapped) previewSize.height else previewSize.width,
                if (previewSwapped) previewSize.width else previewSize.height
            )
            try {
                mCamera!!.setPreviewTexture(textureView.surfaceTexture)
            } catch (e: IOException) {
                this@CameraFragment.onCameraOpenFinished(size, sensorSize, fov)
            }
        }
        mCamera!!.startPreview()
        this.onCameraOpenFinished(size, sensorSize, fov)
    }

    /**
     * Requires an open camera, since both calls use !!; release frees the device for other
     * clients.
     */
    override fun closeCameraInternal() {
        mCamera!!.stopPreview()
        mCamera!!.release()
    }

    /**
     * Takes a picture, saves it upright as a JPEG into the given file and restarts the preview.
     *
     * @param output File to save the image to
     */
    override fun takePicture(output: File) {
        // The callback receives the JPEG bytes; the preview stays stopped while the image is
        // decoded, rotated and written, and restarts at the end.
        mCamera!!.takePicture(null, null, Camera.PictureCallback { data, camera ->
            camera.stopPreview()

            var saveBmp = BitmapFactory.decodeByteArray(data, 0, data.size)

            // Rotate the picture so it's upright...
            val angle = previewRotation
            val matrix = Matrix()
            // Rotating by previewRotation turns the sensor-oriented image the same way the preview
            // was turned; at 0 the decoded bitmap is kept as is, and the true flag filters the
            // resampled pixels.
            if (angle != 0) {
                matrix.postRotate(angle.toFloat())
                saveBmp = Bitmap.createBitmap(
                    saveBmp, 0, 0, saveBmp.width,
                    saveBmp.height, matrix, true
                )
            }

            if (saveBmp != null) {
                val dir = output.parentFile
                // mkdir creates only the last directory level, so a missing grandparent leaves
                // dirOk false and nothing is written.
                val dirOk = dir != null && (dir.exists() || dir.mkdir())

                if (dirOk) {
                    var out: FileOutputStream? = null
                    try {
                        out = FileOutputStream(output)
                        // Quality 85; write failures are only printed, not rethrown, and the
                        // stream is closed in finally either way.
                        saveBmp.compress(Bitmap.CompressFormat.JPEG, 85, out)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        try {
                            if (out != null)
                                out.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }

                }
            }

            // Runs even when decoding, the directory check or the write failed, so output may not
            // exist at this point.
            onPictureSaved(output)
            mCamera!!.startPreview()
        })
    }

    /**
     * Utility class for aspect ratio calculation.
     */
    internal abstract class TalrerelSize(width: Int, height: Int) {
        val width: Int
        val height: Int

        abstract val maxDimension: Int

        val aspectRatio: Float
        val area: Long

        init {
            this.width = width
            this.height = height

            // Float division; a zero height yields Infinity or NaN.
            this.aspectRatio = width.toFloat() / height
            // Width times height is computed as Int before widening to Long.
            this.area = (width * height).toLong()
        }

        /**
         * True when either side reaches maxDimension, e.g. 1920x1080 passes at 1080 while 1280x720
         * fails.
         */
        fun meetsMinimumSize(): Boolean {
            return this.width >= maxDimension || this.height >= maxDimension
        }

        /**
         * Compares area with another TalreRel size
         *
         * @return The absolute difference between both areas.
         */
        fun areaDifference(other: TalrerelSize): Float {
            return Math.abs(this.area - other.area).toFloat()
        }

        /**
         * Compares aspectRatio with another TalreRel size
         *
         * @return The absolute difference between both aspectRatios.
         */
        fun aspectDifference(other: TalrerelSize): Float {
            return Math.abs(this.aspectRatio - other.aspectRatio)
        }

        /**
         * Compares area with another TalreRel size
         *
         * @return True if current Size is larger.
         */
        fun isLargerThan(other: TalrerelSize): Boolean {
            // Strict comparison, so a later size with equal area never displaces an earlier one.
            return this.area > other.area
        }
    }

    internal class TalrerelPictureSize : TalrerelSize {

        constructor(size: Camera.Size) : super(size.width, size.height)

        constructor(screenWidth: Int, screenHeight: Int) : super(screenWidth, screenHeight)

        /**
         * Both subclasses use 1080, so picture and preview sizes share the same minimum.
         */
        override val maxDimension: Int
            get() = 1080
    }

    internal class TalrerelPreviewSize : TalrerelSize {

        /**
         * Copies another size's dimensions; openCameraInternal uses this to turn the picture size
         * into the preview target.
         */
        constructor(size: TalrerelSize) : super(size.width, size.height)

        constructor(size: Camera.Size) : super(size.width, size.height)

        override val maxDimension: Int
            get() = 1080
    }

    companion object {

        fun newInstance(): CameraFragment {
            return CameraFragment()
        }
    }
}

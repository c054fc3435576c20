/*
 * Base camera screen that opens the camera when the preview surface is ready and closes it on
 * pause, leaving the device-specific work to subclasses. A one-permit semaphore orders opening and
 * closing: openCamera takes the permit, and only the subclass's onCameraOpenFinished gives it
 * back, so closeCamera waits for an open in progress to finish. An orientation listener forwards
 * real display-rotation changes to the subclass. A take-photo input makes the subclass write a
 * cache file, and the picture callbacks pass results, together with the camera specs captured at
 * open time, to the whitepage multiplexer.
 */
package com.talrerel.osmose.android.activities.fragments.camera

import android.content.Context
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maga.R
import app.ui.util.CacheDirectory
import com.talrerel.osmose.android.util.views.AutoFitTextureView
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.tools.kotlin.extensions.delegates.properties.views.lazyView
import catalog.logs.CameraError
import ui.listeners.ConfiguratorInputsListener
import app.catalog.categories.AppComponent
import app.analytics.ServiceLocator
import app.geometry.FloatPoint
import app.geometry.IntPoint
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Subclasses implement the abstract open, close, resize, capture and rotation hooks, and must call
 * onCameraOpenFinished after each successful openCameraInternal.
 */
abstract class _CameraFragmentBase : BaseFragment<_CameraFragmentBase.CameraView>(), ConfiguratorInputsListener {
    //region Fields
    private var orientationListener: OrientationEventListener? = null

    // A boolean indicating whether the camera is opened
    private var isCameraOpened = false

    /**
     * The permit is held from openCamera until onCameraOpenFinished, and for the whole of
     * closeCamera.
     */
    private val mCameraOpenCloseLock = Semaphore(1)

    // Opens the camera once the preview surface is available and follows its size changes
    private val mSurfaceTextureListener: TextureView.SurfaceTextureListener =
        object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                openCamera(width, height)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                handleNewSize(width, height)
            }

            // Returning true lets the TextureView release the SurfaceTexture itself once this
            // callback returns.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }

    /**
     * Zero until onCameraOpenFinished copies real values in; onPictureSaved sends them with each
     * saved file.
     */
    private val maxCameraResolution = IntPoint(0, 0)
    private val focalLength = FloatPoint()
    private val sensorSize = FloatPoint()
    //endregion

    //region Lifecycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with unregister in onDetach, so registration lasts only while the fragment is
        // attached.
        ServiceLocator.get<AppComponent>().register(this)
    }

    override fun onDetach() {
        ServiceLocator.get<AppComponent>().unregister(this)
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation degrees are grouped into 90-degree buckets, so the display is checked only
        // when a bucket boundary is crossed. For example, 100 to 170 stays in bucket 1 and is
        // ignored, while 185 enters bucket 2 and triggers a check.
        orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            private var lastRotation: Int = -1
            private var lastBucket: Int = -1
            private val divisor: Int = 90

            override fun onOrientationChanged(orientation: Int) {
                if (activity != null && isAdded) { // Orientation is uncertain sometimes, this checks that nothing changed before pushing result
                    // The first reading only records the bucket and rotation, and does not notify
                    // the subclass.
                    if (lastBucket == -1) { // Initialization
                        lastBucket = orientation / divisor
                        rotationChanged()
                    } else if (orientation / divisor != lastBucket) {
                        // The bucket is updated only if the display has really rotated, so later
                        // readings in the same bucket check again until the activity catches up.
                        if (rotationChanged()) {
                            lastBucket = orientation / divisor
                            onScreenOrientationChanged(screenRotation())
                        }
                    }
                }
            }

            // Reports whether the display rotation differs from the last one seen, and records the
            // new value.
            private fun rotationChanged(): Boolean {
                val newRotation = activity!!
                    .windowManager
                    .defaultDisplay
                    .rotation
                return if (newRotation != lastRotation) {
                    lastRotation = newRotation
                    true
                } else false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_camera, container, false)
        initViewContent(view, savedInstanceState)
        return view
    }

    override fun createViewInternal(root: View): CameraView {
        return CameraView(root)
    }

    override fun onDestroy() {
        // onResume and onPause dereference this with !!, so they rely on onCreate having run
        // first.
        orientationListener = null
        super.onDestroy()
    }

    public override fun onResume() {
        super.onResume()
        orientationListener!!.enable()
        withViewSafe {
            // When resuming with a surface that already exists, no availability callback will
            // come, so the camera is opened directly.
            if (textureView.isAvailable) {
                openCamera(textureView.width, textureView.height)
            } else {
                textureView.surfaceTextureListener = mSurfaceTextureListener
            }
        }
    }

    public override fun onPause() {
        orientationListener!!.disable()
        closeCamera()
        super.onPause()
    }
    //endregion

    //region InputListener
    override fun onInput(input: ConfiguratorInputsListener.Inputs?) {
        // Only the take-photo input is handled; null and every other input are ignored.
        when (input) {
            ConfiguratorInputsListener.Inputs.WHITEPAGE_TAKE_PHOTO -> {
                val activity = requireContext()
                // Every photo uses the same cache file name.
                takePicture(
                    CacheDirectory
                        .getCacheFile(activity, "temporary_picture.jpg")
                )
            }
            else -> {
            }
        }
    }
    //endregion

    protected abstract fun handleNewSize(viewWidth: Int, viewHeight: Int)
    protected abstract fun closeCameraInternal()
    protected abstract fun openCameraInternal(width: Int, height: Int)
    protected abstract fun takePicture(output: File)
    protected abstract fun onScreenOrientationChanged(activityRotation: Int)

    protected fun closeCamera() {
        try {
            mCameraOpenCloseLock.acquire()
            // The internal close runs only after a completed open; the flag is cleared either way.
            if (isCameraOpened) {
                closeCameraInternal()
            }
            isCameraOpened = false
        } catch (e: InterruptedException) {
            // An interrupt while waiting for the permit is rethrown as an unchecked exception.
            throw RuntimeException(
                "Interrupted while trying to lock camera closing.",
                e
            )
        } finally {
            mCameraOpenCloseLock.release()
        }
    }

    protected fun onPictureReceived() {
        // Dropped silently while the app component is not started; the same check guards
        // onPictureSaved.
        if (!ServiceLocator.get<AppComponent>().started) return
        ServiceLocator.get<AppComponent>().inputMultiplexer.whitepage.pictureReceived()
    }

    /**
     * Returns the screen size
     */
    protected fun screenSize(): Point {
        val outSize = Point()
        activity!!.windowManager.defaultDisplay.getSize(outSize)
        return outSize
    }

    /**
     * Returns the display's Surface.ROTATION_* constant; like screenSize, it needs an attached
     * activity.
     */
    protected fun screenRotation(): Int = activity!!.windowManager.defaultDisplay.rotation

    protected fun onPictureSaved(file: File) {
        if (!ServiceLocator.get<AppComponent>().started) return
        ServiceLocator.get<AppComponent>().inputMultiplexer.whitepage.savePicture(file, maxCameraResolution, focalLength, sensorSize)
    }

    private fun openCamera(width: Int, height: Int) {
        try {
            // A timeout throws a RuntimeException that is not caught here; only an interrupt is
            // reported.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw RuntimeException("Time out waiting to lock camera opening.")
            }
            openCameraInternal(width, height)
            // Set as soon as openCameraInternal returns, while the permit stays held until
            // onCameraOpenFinished.
            isCameraOpened = true
        } catch (e: InterruptedException) {
            CameraError
                .ErrorFactory
                .create(e)
                .apply { setMessage(getString(R.string.error_no_camera)) }
                .camera
                .report()
        }
    }

    //region Callback
    protected fun onCameraOpenFinished(maxCameraResolution: IntPoint, focalLength: FloatPoint, sensorSize: FloatPoint) {
        // Releases the permit that openCamera took, which lets a waiting closeCamera proceed.
        mCameraOpenCloseLock.release()
        this.maxCameraResolution.copyFrom(maxCameraResolution)
        this.focalLength.copyFrom(focalLength)
        this.sensorSize.copyFrom(sensorSize)
    }
    //endregion

    //region CameraView
    class CameraView(root: View) : FragmentViewContent(root) {
        // Elements
        internal val textureView: AutoFitTextureView by lazyView {
            // The view is looked up on first access; the !! fails if the layout lacks this id.
            findView<AutoFitTextureView>(R.id.fragment_camera_texture)!!
        }

        override fun bindViews(savedState: Bundle?) {}
    }
    //endregion
}

/*
 * Hosts a SurfaceView that fills the layout and starts a CameraSource on its surface. start
 * records the request, and the surface callback records whether the surface exists. startIfReady
 * runs the source only once both hold, so the two may happen in either order. Each request starts
 * the source once.
 */
package com.talrerel.osmose.android.util.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.google.android.gms.vision.CameraSource
import java.io.IOException

/**
 * Shows the image of a [CameraSource]: the source starts on the preview's surface as soon as both
 * the source is given and the surface exists.
 */
class CameraSourcePreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    /**
     * Set by start and cleared once the source has started; keeps a request made before the
     * surface exists.
     */
    private var startRequested = false
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Starts [source] on the preview; a null source stops the preview instead. */
    @Throws(IOException::class)
    fun start(source: CameraSource?) {
        // A null source stops the current one first, and then the field is cleared.
        if (source == null) {
            stop()
        }
        cameraSource = source
        if (source != null) {
            startRequested = true
            startIfReady()
        }
    }

    fun stop() {
        cameraSource?.stop()
    }

    /** Lets go of the camera source. */
    fun release() {
        // Releasing frees the camera; the field is cleared so that later stop or start calls do
        // not reach the released source.
        cameraSource?.release()
        cameraSource = null
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        if (startRequested && surfaceAvailable) {
            cameraSource?.start(surfaceView.holder)
            startRequested = false
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceAvailable = true
            startIfReady()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Only the flag changes here. A later surfaceCreated starts the source again only if
            // start is called anew, since the earlier request was already used.
            surfaceAvailable = false
        }
    }
}

/*
 * Keeps the AR session, its run flags, the tracking state and the sensor registry for one
 * activity. The flags change only through explicit calls: init and release set isInitialized,
 * paused is written directly, and refresh combines the two into isRunning, so each change needs a
 * refresh after it. The frame size is read from the session only when asked for.
 */
package app.tracking

import android.app.Activity
import app.render.Constants
import app.sensors.OrientationTracker
import app.tracking.config.ARInterface
import app.tracking.config.FrameSource
import app.tracking.config.InitializationStates
import com.google.ar.core.Session

/**
 * The ARCore engine of the 3D view: the AR session opened for its activity, the tracking state
 * read while it runs, and the device sensors that give the orientation. Its camera frames are
 * the ones a camera background draws.
 */
class ActivityHost : ARInterface, FrameSource {
    /** The activity the session and the sensors belong to. */
    @JvmField
    var activity: Activity? = null

    /** The renderer drawing the scene over the camera. */
    var renderer: Constants? = null

    /**
     * lateinit: reading it before it is assigned throws UninitializedPropertyAccessException,
     * which is why updateFrameSize checks ::arSession.isInitialized first.
     */
    lateinit var arSession: Session

    /** Whether the session is paused; it starts paused. */
    var paused = true

    /** Whether the engine runs: initialized and not paused. */
    var isRunning = false

    /** The tracking state the 3D view follows. */
    val trackingModel = TrackingStateModel()

    /** The device sensors, registered while the session runs. */
    val sensorRegistry = OrientationTracker()

    /**
     * Only init sets it true and only release sets it false; the private setter keeps other
     * classes from changing it.
     */
    var isInitialized = false
        private set

    /** The size of the camera frames drawn as background, in pixels (see [updateFrameSize]). */
    @JvmField
    var width = 0

    /**
     * Both stay 0 until updateFrameSize runs with a session assigned.
     */
    @JvmField
    var height = 0

    /** Reads the size of the camera frames (the camera texture) from the session, once it is open. */
    fun updateFrameSize() {
        // Without a session the call leaves width and height as they were.
        if (::arSession.isInitialized) {
            val size = arSession.cameraConfig.textureSize
            width = size.width
            height = size.height
        }
    }

    /** Makes the engine ready; once ready, calling it again changes nothing. */
    fun init() {
        // Sets only the flag; isRunning changes at the next refresh.
        isInitialized = true
    }

    /** Brings [isRunning] in line with the session. */
    fun refresh() {
        // isRunning is derived here, not by the setters. Since paused starts true, it stays false
        // until paused is cleared and refresh runs again.
        isRunning = isInitialized && !paused
    }

    /** Lets go of the sensors; the engine must be made ready again before use. */
    fun release() {
        // Sensors are detached before the flags are cleared. arSession stays assigned, so
        // updateFrameSize can still read it after release.
        sensorRegistry.detach()
        isRunning = false
        isInitialized = false
    }

    /** Tracking starts over: the surface is searched for again. */
    fun reset() {
        // Leaves the session, the sensors and the flags as they are; only the tracking state
        // changes.
        trackingModel.setSearchState(InitializationStates.TrackingState.SEARCHING)
    }
}

/*
 * Builds the error event of a failure. A CameraError wraps one SplashScreenEvent, and each setter
 * writes into that event and returns the builder, so calls chain. ErrorFactory hands out preset
 * builders that differ only in the skip and visibility flags or in a message taken from the
 * exception. Once built, the event is written to the log by log; report also passes it to the
 * LogsCallback found through ServiceLocator. markHandled and close set a handled flag that only
 * the event itself can change.
 */
package catalog.logs

import android.util.Log
import app.analytics.ServiceLocator
import com.google.android.material.snackbar.Snackbar
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Builds the error event of a failure: callers get it from [ErrorFactory], may change its message
 * and flags, then hand the built event ([camera]) to a [LogsCallback] or to the screen that shows
 * it.
 */
class CameraError(val throwable: Throwable?) {

    /** The event being built. */
    val camera: SplashScreenEvent = SplashScreenEvent(throwable)

    /** The message to show; null until a caller sets one. */
    val message: String? get() = camera.message

    /**
     * Overwrites any earlier message; null makes log fall back to the throwable's text.
     */
    fun setMessage(message: String?): CameraError {
        camera.message = message
        return this
    }

    /** Same as [setMessage]. */
    fun withMessage(message: String?): CameraError = setMessage(message)

    /** Puts the event back to the state it had when created, without its message. */
    fun reset(): CameraError {
        // Only the message and the three flags go back to their starting values; details, project,
        // configuration, furniture, duration and handled are left as they are.
        camera.message = null
        camera.skipButton = true
        camera.needsUpdate = false
        camera.visibility = Visibility.DISPLAYED
        return this
    }

    /** Names the project the failure happened on. */
    fun setProject(project: Project): CameraError {
        camera.project = project
        return this
    }

    /** Same as [setProject], as the project tasks call it. */
    fun attachProject(project: Project): CameraError = setProject(project)

    /** The error itself, as handed to the error callback once built. */
    val exception: CameraError get() = this

    /** Flags the event as one only an application update can solve. */
    fun markNeedsUpdate(): CameraError {
        camera.needsUpdate = true
        return this
    }

    /** Names the configuration the failure happened on. */
    fun setConfiguration(configuration: Configuration?): CameraError {
        camera.configuration = configuration
        return this
    }

    /** Names the furniture the failure happened on. */
    fun withFurniture(furniture: Furniture): CameraError {
        camera.furniture = furniture
        return this
    }

    /** Adds a line telling what the failure is about (ids of the items involved...). */
    fun addDetail(detail: String): CameraError {
        // Lines are appended in call order and duplicates are kept, since details is a plain list.
        camera.details.add(detail)
        return this
    }

    /** Whether the screen shows an event to the user, or only logs it. */
    enum class Visibility {
        DISPLAYED,
        HIDDEN
    }

    /** The error event itself, as shown or logged. */
    class SplashScreenEvent(val throwable: Throwable?) {
        var message: String? = null
        var visibility: Visibility = Visibility.DISPLAYED
        /** Whether the user may skip past the error (retry or go on). */
        var skipButton: Boolean = true
        var needsUpdate: Boolean = false
        /** The project the failure happened on, if any. */
        var project: Project? = null
        /** The configuration the failure happened on, if any. */
        var configuration: Configuration? = null
        /** The furniture the failure happened on, if any. */
        var furniture: Furniture? = null
        /** What the failure is about, line by line. */
        val details: MutableList<String> = ArrayList()
        /** How long a displayed event stays on screen (a Snackbar duration). */
        var duration: Int = Snackbar.LENGTH_LONG
        /**
         * Only markHandled sets it, so once true it stays true.
         */
        var handled: Boolean = false
            private set

        fun markHandled() {
            handled = true
        }

        /** Done with: the event counts as handled. */
        fun close() {
            markHandled()
        }

        /** Writes the event to the log of the app. */
        fun log() {
            // The text falls back from the message to the throwable's toString and then to a fixed
            // text; a non-null throwable is logged with its stack trace.
            Log.e("CameraError", message ?: throwable?.toString() ?: "Unknown error", throwable)
        }

        /**
         * Logs the event, then hands it to the logs callback of the app when one is registered.
         */
        fun report() {
            log()
            // When no callback is registered, find gives null and the event is only logged. The
            // callback receives the event, not the builder.
            ServiceLocator.find(LogsCallback::class.java)?.accept(this)
        }
    }

    /** Creates the error builder of a failure. */
    object ErrorFactory {
        /**
         * saveError, mapCatalogError and projectError return exactly what create returns, under
         * other names.
         */
        @JvmStatic
        fun create(throwable: Throwable?): CameraError = CameraError(throwable)

        /** An error whose message is the detail message of the exception, shown to the user as it is. */
        @JvmStatic
        fun createDetailed(exception: Throwable): CameraError = create(exception).setMessage(exception.message)

        /** An error the user cannot skip past: the screen offers no way on. */
        @JvmStatic
        fun mapFatal(throwable: Throwable?): CameraError {
            val error = CameraError(throwable)
            // Only the skip flag differs from create; visibility stays DISPLAYED.
            error.camera.skipButton = false
            return error
        }

        /** A failure while creating or saving a project. */
        @JvmStatic
        fun saveError(throwable: Throwable?): CameraError = create(throwable)

        /** A failure while loading the catalog's content. */
        @JvmStatic
        fun mapCatalogError(throwable: Throwable?): CameraError = create(throwable)

        /** A failure while reading a project's data. */
        @JvmStatic
        fun projectError(throwable: Throwable?): CameraError = create(throwable)

        /** An error that is logged but not shown to the user. */
        @JvmStatic
        fun warning(throwable: Throwable?): CameraError {
            val error = CameraError(throwable)
            // Only visibility differs from create; skipButton stays true.
            error.camera.visibility = Visibility.HIDDEN
            return error
        }
    }
}

package catalog.logs

/**
 * Builds the error event of a failure: callers get it from [ErrorFactory], may change its message
 * and flags, then hand the built event ([camera], also read as [event], [report] or [error]) to a
 * [LogsCallback] or to the screen that shows it.
 */
class CameraError(val throwable: Throwable?) {

    /** The event being built. */
    val camera: SplashScreenEvent = SplashScreenEvent(throwable)

    val event: SplashScreenEvent get() = camera
    val report: SplashScreenEvent get() = camera
    val error: SplashScreenEvent get() = camera

    /** The message to show; null until a caller sets one. */
    val message: String? get() = camera.message

    fun setMessage(message: String?): CameraError {
        camera.message = message
        return this
    }

    /** Puts the event back to the state it had when created, without its message. */
    fun reset(): CameraError {
        camera.message = null
        camera.skipButton = true
        camera.needsUpdate = false
        camera.visibility = Visibility.DISPLAYED
        return this
    }

    /** Flags the event as one only an application update can solve. */
    fun markNeedsUpdate(): CameraError {
        camera.needsUpdate = true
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
        var handled: Boolean = false
            private set

        fun markHandled() {
            handled = true
        }

        /** Done with: the event counts as handled. */
        fun close() {
            markHandled()
        }
    }

    /** Creates the error builder of a failure; every name callers use builds the same thing. */
    object ErrorFactory {
        @JvmStatic
        fun create(throwable: Throwable?): CameraError = CameraError(throwable)

        @JvmStatic
        fun from(throwable: Throwable?): CameraError = create(throwable)

        @JvmStatic
        fun fromThrowable(throwable: Throwable?): CameraError = create(throwable)

        @JvmStatic
        fun createError(throwable: Throwable?): CameraError = create(throwable)

        @JvmStatic
        fun map(throwable: Throwable?): CameraError = create(throwable)

        @JvmStatic
        fun mapError(throwable: Throwable?): CameraError = create(throwable)
    }
}

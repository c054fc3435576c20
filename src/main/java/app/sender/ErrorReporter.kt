package app.sender

import catalog.logs.CameraError
import io.reactivex.functions.Consumer

/**
 * Maps an error; the mapped result is not used further.
 */
object ErrorReporter : Consumer<Throwable> {
    /**
     * Used as onError, so a failure does not reach RxJava's global error handler.
     */
    override fun accept(t: Throwable) {
        CameraError.ErrorFactory.create(t).camera
    }
}

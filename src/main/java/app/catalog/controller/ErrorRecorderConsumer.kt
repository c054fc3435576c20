/*
 * Reports a failed furniture request. The throwable becomes a factory error tagged with the
 * request's furniture and is sent to the activity, and then the controller's pending process is
 * cleared.
 */
package app.catalog.controller

import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class ErrorRecorderConsumer(
    private val owner: FurnitureRequest,
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        val activity = owner.parent.controller.activity
        val error = ErrorFactory.create(t)
        error.withFurniture(owner.furniture)
        activity.onError(error.camera)
        owner.parent.controller.pendingProcess = null
    }
}

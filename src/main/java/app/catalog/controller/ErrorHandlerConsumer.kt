/*
 * Converts a stream failure into a camera error through the error factory and reports it on the
 * owning controller's activity.
 */
package app.catalog.controller

import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class ErrorHandlerConsumer(
    private val owner: CatalogItemRunnableOwner,
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        val activity = owner.controller.activity
        val mapper = ErrorFactory.create(t)
        activity.onError(mapper.camera)
    }
}

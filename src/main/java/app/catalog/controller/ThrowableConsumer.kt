/*
 * Reports a stream failure by wrapping it with the error factory and passing the camera error to
 * the controller's activity.
 */
package app.catalog.controller

import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class ThrowableConsumer(
    private val owner: CatalogItemRunnable2Owner,
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        val activity = owner.controller.activity
        val mapper = ErrorFactory.create(t)
        activity.onError(mapper.camera)
    }
}

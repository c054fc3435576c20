/*
 * Turns a failed cart operation into a camera error and hands it to the owning controller's
 * activity.
 */
package app.catalog.controller

import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class CatalogControllerErrorConsumer(
    private val owner: CatalogControllerImpl,
) : Consumer<Throwable> {
    /**
     * Reports a cart operation failure.
     */
    override fun accept(t: Throwable) {
        // The activity is read when the error arrives, so the activity bound last receives it.
        val activity = owner.activity
        val error = ErrorFactory.create(t)
        activity.onError(error.camera)
    }
}

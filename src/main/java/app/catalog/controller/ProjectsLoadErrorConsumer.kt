/*
 * Turns a throwable into a factory-built camera error and passes it to the activity of the
 * holder's controller.
 */
package app.catalog.controller

import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class ProjectsLoadErrorConsumer(
    private val owner: ErrorConsumerHolder
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        val activity = owner.controller.activity
        val talrerelError = ErrorFactory.create(t)
        activity.onError(talrerelError.camera)
    }
}

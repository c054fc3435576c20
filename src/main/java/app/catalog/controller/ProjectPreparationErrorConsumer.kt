/*
 * Maps a failed project preparation to a camera error and passes it to the controller's activity.
 */
package app.catalog.controller

import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

/**
 * Reports a failed preparation of the project to send to the activity of the recap.
 */
class ProjectPreparationErrorConsumer(private val owner: ProjectPreparationInvoker) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        owner.controller.context().accept(ErrorFactory.create(t).camera)
    }
}

/*
 * Reports an error from the projects subscription by building a camera error with the factory and
 * handing it to the activity.
 */
package app.catalog.controller

import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class ProjectsErrorConsumer(
    private val owner: ProjectsSubscriptionProvider,
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val activity = owner.presenter.controller.activity
        activity.onError(ErrorFactory.create(throwable).camera)
    }
}

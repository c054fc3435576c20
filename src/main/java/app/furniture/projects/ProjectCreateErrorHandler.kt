/*
 * Wraps any Throwable it receives as a save error from CameraError.ErrorFactory, attaches the
 * creation task's project to it and reports the wrapped exception through ApiComponent.onError.
 */
package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.CreateProjectTask
import app.analytics.ServiceLocator
import app.settings.ApiComponent
import catalog.logs.CameraError
import io.reactivex.functions.Consumer

class ProjectCreateErrorHandler(
    private val owner: CreateProjectTask
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        val handler: ApiComponent = ServiceLocator.get<ApiComponent>()
        val cameraFactory = CameraError.ErrorFactory
        val e = cameraFactory.saveError(error)
        e.attachProject(owner.project)
        handler.onError(e.exception)
    }
}

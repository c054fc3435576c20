/*
 * Wraps any failure as a project error, not the save error used by the creation and update
 * handlers, attaches the task's project, and reports the resulting exception through
 * ApiComponent.onError.
 */
package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.CreateProjectDataTask
import app.analytics.ServiceLocator
import app.settings.ApiComponent
import catalog.logs.CameraError
import io.reactivex.functions.Consumer

class ProjectRefreshErrorHandler(
    private val owner: CreateProjectDataTask
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        val handler: ApiComponent = ServiceLocator.get<ApiComponent>()
        val e = CameraError.ErrorFactory.projectError(error)
        e.attachProject(owner.project)
        handler.onError(e.exception)
    }
}

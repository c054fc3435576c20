/*
 * Reports an update failure: the Throwable becomes a CameraError save error carrying the project
 * being saved, owner.toSave, and its exception goes to ApiComponent.onError.
 */
package app.furniture.projects

import app.analytics.ServiceLocator
import app.settings.ApiComponent
import catalog.logs.CameraError
import io.reactivex.functions.Consumer

class ProjectSaveErrorHandler(
    private val owner: ProjectControllerImpl.UpdateProjectTask
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        val handler: ApiComponent = ServiceLocator.get<ApiComponent>()
        val cameraFactory = CameraError.ErrorFactory
        val e = cameraFactory.saveError(error)
        e.attachProject(owner.toSave)
        handler.onError(e.exception)
    }
}

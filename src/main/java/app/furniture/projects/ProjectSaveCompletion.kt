package app.furniture.projects

import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

class ProjectSaveCompletion(
    private val owner: ProjectControllerImpl.UpdateProjectTask
) : Action {

    /**
     * Refreshes the project list, then refreshes this project through settings only when settings
     * are enabled.
     */
    override fun run() {
        ServiceLocator.get<ApiComponent>()
            .refresh(ConfiguratorSettings.Refreshable.PROJECTS)
        val controller: ProjectsController = owner.outer
        if (controller.settings.enabled) {
            controller.settings.refresher.refresh(owner.toSave)
        }
    }
}

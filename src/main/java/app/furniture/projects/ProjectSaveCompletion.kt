package app.furniture.projects

import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

class ProjectSaveCompletion(
    private val owner: ProjectControllerImpl.UpdateProjectTask
) : Action {

    /**
     * Refreshes the project list, then the project shown by the configurator only when the
     * configurator is enabled.
     */
    override fun run() {
        ServiceLocator.get<ApiComponent>()
            .refresh(ConfiguratorSettings.Refreshable.PROJECTS)
        val configurator = owner.outer.mainController
        if (configurator.enabled) {
            for (button in configurator.uiListeners.captureButtonListeners) {
                button.refreshProject()
            }
        }
    }
}

/*
 * Matches ProjectCopyCompletion for configuration saves: gives the task's source project to its
 * handler, then refreshes the project list through ApiComponent, only if the handler returns
 * normally.
 */
package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.SaveProjectConfigurationsTask
import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

class ProjectImportCompletion(
    private val owner: SaveProjectConfigurationsTask
) : Action {

    override fun run() {
        owner.handler.accept(owner.source)
        ServiceLocator.get<ApiComponent>()
            .refresh(ConfiguratorSettings.Refreshable.PROJECTS)
    }
}

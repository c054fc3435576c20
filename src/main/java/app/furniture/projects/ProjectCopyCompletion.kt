/*
 * On completion, hands the task's source project to its handler, then asks ApiComponent to refresh
 * projects; if the handler throws, the refresh is skipped.
 */
package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.SaveProjectTask
import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

class ProjectCopyCompletion(
    private val owner: SaveProjectTask
) : Action {

    override fun run() {
        owner.handler.accept(owner.source)
        ServiceLocator.get<ApiComponent>()
            .refresh(ConfiguratorSettings.Refreshable.PROJECTS)
    }
}

package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.SaveProjectTask
import app.analytics.AnalyticsHub
import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

class ProjectCopyCompletion(
    private val owner: SaveProjectTask
) : Action {

    /**
     * Hands the source to the handler first, then refreshes the project list.
     */
    override fun run() {
        owner.handler.accept(owner.source)
        AnalyticsHub.callback()
            .refresh(ConfiguratorSettings.Refreshable.PROJECTS)
    }
}

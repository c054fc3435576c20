package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.SaveProjectConfigurationsTask
import app.analytics.AnalyticsHub
import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

class ProjectImportCompletion(
    private val owner: SaveProjectConfigurationsTask
) : Action {

    /**
     * Gives the source to the handler, then refreshes the project list.
     */
    override fun run() {
        owner.handler.accept(owner.source)
        AnalyticsHub.callback()
            .refresh(ConfiguratorSettings.Refreshable.PROJECTS)
    }
}

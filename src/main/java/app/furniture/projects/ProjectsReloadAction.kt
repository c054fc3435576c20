package app.furniture.projects

import app.analytics.AnalyticsHub
import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

/**
 * Stateless singleton that refreshes the project list.
 */
object ProjectsReloadAction : Action {
    override fun run() {
        AnalyticsHub.callback().refresh(ConfiguratorSettings.Refreshable.PROJECTS)
    }
}

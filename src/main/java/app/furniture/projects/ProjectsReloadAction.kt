/*
 * Singleton Action that only asks ApiComponent to refresh the project list, for chains needing no
 * task state.
 */
package app.furniture.projects

import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

object ProjectsReloadAction : Action {
    override fun run() {
        ServiceLocator.get<ApiComponent>().refresh(ConfiguratorSettings.Refreshable.PROJECTS)
    }
}

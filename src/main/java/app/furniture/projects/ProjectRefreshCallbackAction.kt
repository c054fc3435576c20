/*
 * Refreshes the project list first, then passes the task's project to its callback, so the refresh
 * is already requested when the callback runs; a null callback only refreshes.
 */
package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.CreateProjectDataTask
import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

class ProjectRefreshCallbackAction(
    private val owner: CreateProjectDataTask
) : Action {

    override fun run() {
        ServiceLocator.get<ApiComponent>().refresh(ConfiguratorSettings.Refreshable.PROJECTS)
        val action = owner.callback
        action?.accept(owner.project)
    }
}

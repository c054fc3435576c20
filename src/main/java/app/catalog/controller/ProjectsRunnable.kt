/*
 * When a deletion completes, clears the target controller's pending project and rebinds the
 * activity's PROJECTS targets.
 */
package app.catalog.controller

import app.analytics.ConfiguratorSettings
import io.reactivex.functions.Action

internal class ProjectsRunnable(private val loader: ProjectLoader) : Action {
    override fun run() {
        val ctrl = loader.target.controller
        ctrl.projectToDelete = null
        ctrl.activity.bindTargets(ConfiguratorSettings.Refreshable.PROJECTS)
    }
}

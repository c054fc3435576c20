/*
 * Passes the task's project to its callback when run; a null callback means nothing happens.
 */
package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.CreateProjectTask
import io.reactivex.functions.Action

class ProjectCallbackRunner(
    private val owner: CreateProjectTask
) : Action {

    override fun run() {
        val action = owner.callback
        action?.accept(owner.project)
    }
}

/*
 * Copies the save task's source project into each Project it receives, through copyIn on that
 * destination.
 */
package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.SaveProjectTask
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.Consumer

class ProjectCopier(
    private val owner: SaveProjectTask
) : Consumer<Project> {

    override fun accept(destination: Project) {
        destination.copyIn(owner.source)
    }
}

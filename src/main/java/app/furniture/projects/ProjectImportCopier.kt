/*
 * Copies the configuration-save task's source project into each received Project via copyIn, the
 * same way ProjectCopier does for whole-project saves.
 */
package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.SaveProjectConfigurationsTask
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.Consumer

class ProjectImportCopier(
    private val owner: SaveProjectConfigurationsTask
) : Consumer<Project> {

    override fun accept(destination: Project) {
        destination.copyIn(owner.source)
    }
}

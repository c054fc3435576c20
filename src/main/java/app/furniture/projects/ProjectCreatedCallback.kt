package app.furniture.projects

import app.function.Consumer
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectCreatedCallback(
    private val owner: ProjectControllerImpl
) : Consumer<Project> {

    /**
     * Displays the created project in the configurator only when the configurator is enabled;
     * otherwise it is ignored.
     */
    override fun accept(createdProject: Project) {
        val configurator = owner.mainController
        if (configurator.enabled) {
            configurator.setProject(createdProject)
        }
    }
}

package app.furniture.projects

import app.function.Consumer
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectCreatedCallback(
    private val owner: ProjectCreatedTask
) : Consumer<Project> {

    /**
     * Forwards the created project to settings only when settings are enabled; otherwise it is
     * ignored.
     */
    override fun accept(createdProject: Project) {
        val controller: ProjectsController = owner.outer
        if (controller.settings.enabled) {
            val settings = controller.settings
            settings.onProjectCreated(createdProject)
        }
    }
}

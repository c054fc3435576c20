package app.catalog.controller

import app.fields.switches.ListController
import io.reactivex.functions.Action

/**
 * When this action is invoked and the owner is ready, stores the loaded projects,
 * notifies the change and updates the loading state of the project listeners.
 */
class FragmentStateUpdate(private val source: ProjectUpdate) : Action {
    /**
     * Does nothing until the owner is ready. Then asProjects decides whether the loaded projects
     * replace the full list or the filtered list.
     */
    override fun run() {
        source.owner.run {
            if (this.ready) {
                if (source.asProjects) {
                    this.projects = source.projects
                } else {
                    this.filteredProjects = source.projects
                }
                this.notifyProjectsChanged()
                // The projects arrived, so no listener is loading any more.
                this.listeners2.projectListeners.forEach { controller: ListController ->
                    controller.isLoading = false
                }
            }
        }
    }

}

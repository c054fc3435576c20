/*
 * Runs on the configurator controller once a capture has produced a project, and pushes that
 * project to each registered file listener in list order.
 */
package app.configurator.capture

import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Send new project to every listener.
 */
internal class ApplyProjectAction(private val project: Project) : (ConfiguratorControllerImpl) -> Unit {
    override fun invoke(appComponent: ConfiguratorControllerImpl) {
        for (listener in appComponent.uiListeners.fileListeners) {
            listener.showProject(project)
        }
    }
}

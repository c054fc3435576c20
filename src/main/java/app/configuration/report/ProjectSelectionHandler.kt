/*
 * When a project component is selected, starts the script on it with a null third argument and
 * then attaches the controller to it, in that order.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.catalog.categories.AppComponent

internal class ProjectSelectionHandler(private val controller: ScreenshotScriptManager) : Function1<AppComponent, Unit> {
    override operator fun invoke(project: AppComponent) {
        startScript(controller, project, null)
        project.attach(controller)
    }
}

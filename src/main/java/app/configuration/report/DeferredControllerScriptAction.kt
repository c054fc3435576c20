/*
 * Zero-argument function whose id picks the work. Id 0 registers a furniture export task and id 1
 * a report task, both under the manager's SCRIPT subscription. Id 2 saves the current project
 * directly.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.catalog.categories.AppComponent

/**
 * Runs one of the controller actions of a [ScreenshotScriptManager], chosen by `$id`.
 */
class DeferredControllerScriptAction(
    val `$id`: Int,
    val `$manager`: ScreenshotScriptManager,
    val `$controller`: AppComponent
) :
    Function0<Unit> {
    /**
     * Ids 0 and 1 run a task as the scripts' SCRIPT subscription; id 2 runs the controller script directly. Any
     * other id throws.
     */
    override fun invoke() {
        when (`$id`) {
            0 -> `$manager`.subscriptions.add(ScreenshotScriptManager.ScriptSubscriptions.SCRIPT, FurnitureExportTask(`$manager`, `$controller`)
                )
            1 -> `$manager`.subscriptions.add(ScreenshotScriptManager.ScriptSubscriptions.SCRIPT, ReportTask(`$manager`, `$controller`)
                )
            // saveCurrentProject is called on the controller with the manager in scope through
            // with, as the other script steps are.
            2 -> with(`$manager`) { `$controller`.saveCurrentProject() }
            else -> throw NullPointerException()
        }
    }
}

package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.catalog.categories.AppComponent
import app.catalog.categories.scripts.ScriptExecutor.ExecutionMode

/**
 * Runs one of the controller actions of a [ScreenshotScriptManager], chosen by `$id`.
 */
class DeferredScriptAction2(
    val `$id`: Int,
    val `$manager`: ScreenshotScriptManager,
    val `$controller`: AppComponent
) :
    Function0<Unit> {
    /**
     * Ids 0 and 1 queue a task on the executor; id 2 runs the controller script directly. Any
     * other id throws.
     */
    override fun invoke() {
        when (`$id`) {
            0 -> `$manager`.executor
                .execute(
                    ExecutionMode.SCRIPT,
                    FurnitureExportTask(`$manager`, `$controller`)
                )
            1 -> `$manager`.executor
                .execute(
                    ExecutionMode.SCRIPT,
                    ReportTask(`$manager`, `$controller`)
                )
            2 -> `$manager`.runControllerScript(`$controller`)
            else -> throw NullPointerException()
        }
    }
}

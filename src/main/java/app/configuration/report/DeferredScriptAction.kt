package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.catalog.categories.AppComponent
import app.catalog.categories.scripts.ScriptExecutor.ExecutionMode

/**
 * Runs one of the script actions of a [ScreenshotScriptManager], chosen by `$id`.
 */
class DeferredScriptAction(
    val `$id`: Int,
    val `$manager`: ScreenshotScriptManager,
    val `$controller`: AppComponent,
    val `$targets`: ScreenshotScriptManager.Targets
) :
    Function0<Unit> {
    /**
     * Ids 0, 2 and 4 hand a task to the executor in SCRIPT mode; ids 1 and 3 run the script
     * directly on the calling thread. Any other id throws.
     */
    override fun invoke() {
        when (`$id`) {
            0 -> `$manager`.executor
                .execute(ExecutionMode.SCRIPT, ExportTask(`$manager`, `$controller`, `$targets`))
            // The extra true argument is the only difference from id 3.
            1 -> `$manager`
                .runScript(`$controller`, `$targets`, true)
            2 -> `$manager`.executor
                .execute(ExecutionMode.SCRIPT, ExportFlowTask(`$manager`, `$controller`, `$targets`))
            3 -> `$manager`.runScript(`$controller`, `$targets`)
            4 -> `$manager`.executor
                .execute(ExecutionMode.SCRIPT, LocationConfigurationTask(`$manager`, `$controller`, `$targets`))
            else -> throw NullPointerException()
        }
    }
}

package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.catalog.categories.AppComponent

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
     * Ids 0, 2 and 4 run a task as the scripts' SCRIPT subscription; ids 1 and 3 run the script
     * directly on the calling thread. Any other id throws.
     */
    override fun invoke() {
        when (`$id`) {
            0 -> `$manager`.subscriptions.add(ScreenshotScriptManager.ScriptSubscriptions.SCRIPT, ExportTask(`$manager`, `$controller`, `$targets`))
            // The extra true argument is the only difference from id 3.
            1 -> with(`$manager`) { `$controller`.startAllPossibilitiesReport(`$targets`, true) }
            2 -> `$manager`.subscriptions.add(ScreenshotScriptManager.ScriptSubscriptions.SCRIPT, ExportFlowTask(`$manager`, `$controller`, `$targets`))
            3 -> with(`$manager`) { `$controller`.startAllPossibilitiesReport(`$targets`) }
            4 -> `$manager`.subscriptions.add(ScreenshotScriptManager.ScriptSubscriptions.SCRIPT, LocationConfigurationTask(`$manager`, `$controller`, `$targets`))
            else -> throw NullPointerException()
        }
    }
}

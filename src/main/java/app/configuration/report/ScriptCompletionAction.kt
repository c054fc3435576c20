/*
 * Ends the scripted report once every configuration has been written, using the supplier's manager
 * and environment.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import io.reactivex.functions.Action

/**
 * Completion callback of the scripted report.
 */
internal class ScriptCompletionAction(private val owner: ScriptBatchSupplier) : Action {
    override fun run() {
        finishScript(owner.owner, owner.environment)
    }
}

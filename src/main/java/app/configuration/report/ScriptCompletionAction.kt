package app.configuration.report

import io.reactivex.functions.Action

/**
 * Completion callback of the scripted report.
 */
internal class ScriptCompletionAction(private val owner: ScriptBatchSupplier) : Action {
    /**
     * Runs once the whole configuration stream completes without error.
     */
    override fun run() {
        ScreenshotScriptManager.onScriptComplete(owner.owner, owner.environment)
    }
}

/*
 * Passes any error from the scripted report pipeline to handleFatalScriptError, together with the
 * supplier's manager and environment.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import io.reactivex.functions.Consumer

/**
 * Error callback of the scripted report.
 */
internal class ScriptErrorConsumer(private val owner: ScriptBatchSupplier) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        handleFatalScriptError(owner.owner, owner.environment, throwable)
    }
}

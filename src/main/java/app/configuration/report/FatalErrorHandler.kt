/*
 * Reports any error it receives as a fatal error on the controller alone; unlike the script-level
 * handlers in this package, it passes no source component.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import io.reactivex.functions.Consumer

class FatalErrorHandler internal constructor(private val controller: ScreenshotScriptManager) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        handleFatalError(controller, t)
    }
}

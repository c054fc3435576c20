/*
 * Runs each configuration selected by the mode through ConfigurationCsvMapper one at a time and
 * throws the mapped values away. When the stream completes it finishes the script, and any error
 * ends the stream as a fatal script error. Invoking the task returns the Disposable that cancels
 * the stream.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts.Targets as ScriptTargets
import app.catalog.categories.AppComponent
import io.reactivex.disposables.Disposable

class ExportFlowTask internal constructor(
        val controller: ScreenshotScriptManager,
        val source: AppComponent,
        val mode: ScriptTargets
) : Function0<Disposable> {
    override operator fun invoke(): Disposable = configurations(controller, source, mode)
            .map(ConfigurationCsvMapper(this))
            .ignoreElements()
            .subscribe(ExportSuccessAction(this), ExportErrorHandler(this))
}

/*
 * Gathers every configuration for the mode into one list and exports that list in a single
 * ConfigurationExportMapper call. It then finishes the script, or reports a fatal script error if
 * the stream fails. Invoking the task returns the subscription's Disposable.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts.Targets as ScriptTargets
import app.catalog.categories.AppComponent
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ExportTask internal constructor(
        val controller: ScreenshotScriptManager,
        val source: AppComponent,
        val mode: ScriptTargets
) : Function0<Disposable> {
    override operator fun invoke(): Disposable = configurations(controller, source, mode)
            .toList()
            .map(ConfigurationExportMapper(this))
            .ignoreElement()
            .observeOn(Schedulers.computation())
            .subscribe(ExportCompleteAction(this), ExportErrorConsumer(this))
}

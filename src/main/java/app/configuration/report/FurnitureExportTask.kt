/*
 * Streams the configurations for the ALL_FURNITURES target into the controller's remaining list,
 * one item at a time through ConfigurationCollector. When the stream completes it moves to the
 * next item. If the stream fails, the failure is reported as a fatal script error and the
 * next-item step never runs.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.catalog.categories.AppComponent
import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts.Targets as ScriptTargets
import io.reactivex.disposables.Disposable

class FurnitureExportTask internal constructor(
        val controller: ScreenshotScriptManager,
        val source: AppComponent
) : Function0<Disposable> {
    override operator fun invoke(): Disposable =
            configurations(controller, source, ScriptTargets.ALL_FURNITURES)
            .subscribe(ConfigurationCollector(this), FurnitureErrorHandler(this),
                RefreshDoneAction(this))
}

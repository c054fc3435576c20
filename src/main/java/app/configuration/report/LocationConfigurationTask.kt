/*
 * Streams the configurations for the given mode, with true passed as the extra configurations
 * argument, into the controller's remaining list through ConfigurationAccumulator. When the stream
 * completes it moves to the next item. An error is reported as a fatal script error instead, and
 * the next-item step is skipped.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.catalog.categories.AppComponent
import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts.Targets as ScriptTargets
import io.reactivex.disposables.Disposable

class LocationConfigurationTask internal constructor(
        val controller: ScreenshotScriptManager,
        val source: AppComponent,
        val mode: ScriptTargets
) : Function0<Disposable> {
    override operator fun invoke(): Disposable = configurations(controller, source, mode, true)
            .subscribe(ConfigurationAccumulator(this), ConfigurationErrorHandler(this),
                    NextItemAction(this))
}

package app.configuration.report

import app.catalog.categories.AppComponent
import app.configuration.report.ScreenshotScriptManager.ScriptTargets
import io.reactivex.disposables.Disposable

class LocationConfigurationTask internal constructor(
        val controller: ScreenshotScriptManager,
        val source: AppComponent,
        val mode: ScriptTargets
) : Function0<Disposable> {
    /**
     * Loads configurations with the extra flag set and queues them before advancing.
     */
    override operator fun invoke(): Disposable = configurations(controller, source, mode, true)
            .subscribe(ConfigurationAccumulator(this), ConfigurationErrorHandler(this),
                    NextItemAction(this))
}

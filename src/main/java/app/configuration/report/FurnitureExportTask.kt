package app.configuration.report

import app.catalog.categories.AppComponent
import app.configuration.report.ScreenshotScriptManager.ScriptTargets
import io.reactivex.disposables.Disposable

class FurnitureExportTask internal constructor(
        val controller: ScreenshotScriptManager,
        val source: AppComponent
) : Function0<Disposable> {
    /**
     * Always loads every furniture regardless of the caller's mode; configurations are queued, not
     * exported here.
     */
    override operator fun invoke(): Disposable =
            configurations(controller, source, ScriptTargets.ALL_FURNITURES)
            .subscribe(ConfigurationCollector(this), FurnitureErrorHandler(this),
                RefreshDoneAction(this))
}

/*
 * Builds and subscribes the scripted report pipeline when invoked. It maps the target
 * configurations to furniture ids, loads each one in turn, appends each report as CSV, and then
 * hands completion or failure to the matching callback.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.catalog.categories.AppComponent
import io.reactivex.disposables.Disposable

/**
 * For the configuration reports with the script, subscribes the pipeline that writes each configuration as CSV.
 */
internal class ScriptBatchSupplier(
    val owner: ScreenshotScriptManager,
    val environment: AppComponent,
    val mode: ScreenshotScriptManager.Targets,
    val includeDefaults: Boolean
) : () -> Disposable {
    /**
     * concatMapMaybe loads one id at a time in order and skips empty results. ignoreElements keeps
     * only the completion or error.
     */
    override fun invoke() = configurations(
        owner,
        environment,
        mode
    )
        .map(FurnitureIdMapper)
        .concatMapMaybe(FurnitureConfigurationLoader(this))
        .map(ReportCsvMapper(this))
        .ignoreElements()
        .subscribe(ScriptCompletionAction(this), ScriptErrorConsumer(this))
}

/*
 * Requests the furniture debug report from the data layer, renders it as HTML with
 * HtmlReportBuilder and passes the page to ReportWriter. Any error in that chain goes to
 * ReportErrorConsumer as a fatal script error.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.catalog.categories.AppComponent
import app.datalayer.DataLayer
import io.reactivex.disposables.Disposable

class ReportTask internal constructor(
        val controller: ScreenshotScriptManager,
        val source: AppComponent
) : Function0<Disposable> {
    override operator fun invoke(): Disposable = DataLayer.furnitures()
        .debugReport()
        .map(HtmlReportBuilder)
        .subscribe(ReportWriter(this), ReportErrorConsumer(this))
}

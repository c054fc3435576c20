/*
 * Writes the HTML report to ecolix_report.html in the downloads directory, replacing any earlier
 * report. It then shows a confirmation message and finishes the script.
 */
package app.configuration.report

import app.analytics.ServiceLocator
import app.settings.ApiComponent
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import io.reactivex.functions.Consumer
import org.apache.commons.io.FileExistsException
import java.io.File

class ReportWriter internal constructor(private val owner: ReportTask) : Consumer<String> {
    override fun accept(html: String) {
        val report = File(Model.files()
                .externalFileFor(ExternalDirectoryType.DOWNLOADS, "ecolix_report.html"))
        // If an old report cannot be deleted, the throw happens before the try block, so the catch
        // below never sees it and no new report is written.
        if (report.exists()) {
            val deleted = report.delete()
            if (!deleted) {
                throw FileExistsException("Could not delete old report !")
            }
        }
        // The message and finishScript run only after a successful write.
        try {
            Model.files().writeStringToFile(report.absolutePath, html)
            ServiceLocator.get<ApiComponent>().displayInformativeMessage("Rapport ecolix genere !", true)
            finishScript(owner.controller, owner.source)
        } catch (error: Exception) {
            handleFatalScriptError(owner.controller, owner.source, error)
        }
    }
}

/*
 * Converts each ConfigurationReport into CSV text and appends it to the script manager's report.
 */
package app.configuration.report

import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.functions.Function

/**
 * Maps a [ConfigurationReport] to a CSV file representing the report.
 */
internal class ReportCsvMapper(private val owner: ScriptBatchSupplier) : Function<ConfigurationReport, Any> {
    override fun apply(report: ConfigurationReport): Any {
        // The third flag is true only while the manager's report field is still null.
        val csv = ConfigurationReport.toCSV(
            report,
            owner.mode.isDetailed,
            owner.owner.report == null,
            owner.includeDefaults
        )
        // The value returned by append is discarded later by ignoreElements.
        return owner.owner.getReport(null).append(csv)
    }
}

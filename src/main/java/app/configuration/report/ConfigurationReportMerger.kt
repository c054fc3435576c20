package app.configuration.report

import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.functions.BiFunction

/**
 * Merges the second report into the first one and returns the first.
 */
object ConfigurationReportMerger :
        BiFunction<ConfigurationReport, ConfigurationReport, ConfigurationReport> {
    override fun apply(
            report1: ConfigurationReport,
            report2: ConfigurationReport): ConfigurationReport {
        // Mutates and returns report1 instead of creating a new report, so callers share that
        // instance.
        report1.merge(report2)
        return report1
    }
}

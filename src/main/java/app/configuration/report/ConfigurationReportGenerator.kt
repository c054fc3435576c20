/*
 * Builds a ConfigurationReport for each Configuration as an RxJava mapping function. Detailed
 * source modes pass AccessoryPartMapper and ShadeConfigurationMapper to generateData, and other
 * modes pass null for both. includeDefaults is forwarded in either case.
 */
package app.configuration.report

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.functions.Function

internal class ConfigurationReportGenerator(
        val dependencies: FurnitureConfigurationLoader) : Function<Configuration, ConfigurationReport> {

    override fun apply(configuration: Configuration): ConfigurationReport {
        val report = ConfigurationReport(configuration)
        if (dependencies.source.mode.isDetailed) {
            report.generateData(AccessoryPartMapper, ShadeConfigurationMapper,
                                dependencies.source.includeDefaults)
        } else {
            report.generateData(null, null, dependencies.source.includeDefaults)
        }
        return report
    }

}

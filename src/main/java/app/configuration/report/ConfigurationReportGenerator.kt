package app.configuration.report

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.functions.Function

class ConfigurationReportGenerator(
        val dependencies: FurnitureConfigurationLoader) : Function<Configuration, ConfigurationReport> {

    override fun apply(configuration: Configuration): ConfigurationReport {
        val report = ConfigurationReport(configuration)
        // Detailed settings pass the accessory and shade mappers, otherwise both are null; the
        // sequence number is passed either way.
        if (dependencies.source.settings.isDetailed()) {
            report.generateData(AccessoryPartMapper, ShadeConfigurationMapper,
                                dependencies.source.sequenceNumber)
        } else {
            report.generateData(null, null, dependencies.source.sequenceNumber)
        }
        return report
    }

}

package app.configuration.report

import app.util.BiFunction
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Stateless adapter so ConfigurationBatch.describeShades can be passed where a BiFunction is
 * required.
 */
object ShadeConfigurationMapper : BiFunction<Configuration, PartInstance, String> {
    override fun apply(configuration: Configuration, partInstance: PartInstance): String {
        return ConfigurationBatch.describeShades(configuration, partInstance)
    }
}

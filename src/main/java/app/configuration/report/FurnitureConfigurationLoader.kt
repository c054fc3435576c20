/*
 * Turns a furniture id into one merged ConfigurationReport. The data layer's scripts generate
 * accessory configurations filtered to that id, each is mapped to a report, and the reports are
 * reduced pairwise; if no configurations come back, the Maybe is empty.
 */
package app.configuration.report

import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class FurnitureConfigurationLoader(
        val source: ScriptBatchSupplier
    ) :
    Function<Long, Maybe<ConfigurationReport>> {
    override fun apply(furnitureId: Long): Maybe<ConfigurationReport> =
        DataLayer.instance.configurationData()
            .scripts.generateAccessoryConfigurations(FurnitureIdFilter(furnitureId))
            .map(ConfigurationReportGenerator(this))
            .reduce(ConfigurationReportMerger)
}

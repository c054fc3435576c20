/*
 * Turns each streamed Configuration into one row of the export CSV, appended to the controller
 * report that is obtained with CsvHeaderWriter. A row holds the furniture id, the configuration
 * reference and the configuration id. Configurations without furniture add no row.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.util.AppUtils
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import io.reactivex.functions.Function

/**
 * Writes one CSV line for each configuration that has a furniture.
 */
internal class ConfigurationCsvMapper(private val owner: ExportFlowTask) : Function<Configuration, Boolean> {
    override fun apply(configuration: Configuration): Boolean {
        if (configuration.hasFurniture()) {
            val furniture: CategoryChild = configuration.furniture()
            // The column order must match the header written by CsvHeaderWriter. The id style
            // comes from the driver's current batch, or is CLASSIC when the driver or its batch
            // style is null.
            owner.controller.getReport(CsvHeaderWriter).append(
                AppUtils.toCsvLine(
                    listOf(
                        *arrayOf(
                            furniture.id().toString(),
                            configuration.reference(),
                            configuration.convert.configurationId(
                                owner.controller.driver
                                    ?.currentBatch
                                    ?.configurationIdStyle
                                    ?: ConfigurationConverter.ConfigurationIdStyle.CLASSIC
                            )
                        )
                    )
                )
            )
        }
        // Returns true whether or not a row was written, so every input maps to an item.
        return true
    }
}

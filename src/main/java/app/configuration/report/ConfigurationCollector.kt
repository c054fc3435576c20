/*
 * Appends each configuration emitted by a furniture export task to the controller's shared
 * remaining-configurations list, once per item and with no deduplication.
 */
package app.configuration.report

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Consumer

class ConfigurationCollector internal constructor(private val owner: FurnitureExportTask) : Consumer<Configuration> {
    override fun accept(t: Configuration) {
        owner.controller.remainingConfigurations.add(t)
    }
}

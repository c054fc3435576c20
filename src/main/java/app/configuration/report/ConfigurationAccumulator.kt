/*
 * Appends each configuration emitted by a location configuration task to the controller's shared
 * remaining-configurations list.
 */
package app.configuration.report

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Consumer

class ConfigurationAccumulator internal constructor(private val owner: LocationConfigurationTask) : Consumer<Configuration> {
    /**
     * Runs once per emitted item and only ever appends, so duplicates are kept as they arrive.
     */
    override fun accept(configuration: Configuration) {
        owner.controller.remainingConfigurations.add(configuration)
    }
}

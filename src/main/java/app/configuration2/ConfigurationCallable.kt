/*
 * Callable that, on each call, synchronously loads the Configuration for the owning scripts'
 * furniture id, passing an absent optional argument.
 */
package app.configuration2

import com.google.common.base.Optional

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.util.concurrent.Callable

class ConfigurationCallable(private val outer: ConfigurationData.ConfigurationScripts) : Callable<Configuration> {
    override fun call(): Configuration {
        return outer.configurationData.fromFurnitureSynchrone(outer.furnitureId, Optional.absent())
    }
}

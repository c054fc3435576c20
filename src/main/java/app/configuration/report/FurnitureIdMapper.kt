/*
 * Maps each configuration to the id of its furniture, read through the configuration's furniture
 * object.
 */
package app.configuration.report

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Function

internal object FurnitureIdMapper : Function<Configuration, Long> {
    override fun apply(configuration: Configuration): Long = configuration.furniture().id()
}

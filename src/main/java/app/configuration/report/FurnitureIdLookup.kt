/*
 * Fetches the configuration for a furniture's id from the data layer, with an absent second
 * argument. The result comes back as a plain value, not a stream, so the lookup runs on the
 * calling thread.
 */
package app.configuration.report

import app.datalayer.DataLayer
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Function

object FurnitureIdLookup :
    Function<Furniture, Configuration> {
    override fun apply(furniture: Furniture): Configuration =
        DataLayer.instance.configurationData()
            .fromFurnitureSynchrone(furniture.id(), Optional.absent())
}

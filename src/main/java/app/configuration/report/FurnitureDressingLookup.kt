/*
 * Maps a furniture to its configurations from the data layer, but only when it has a dressing id.
 * Furniture without one yields an empty stream.
 */
package app.configuration.report

import app.datalayer.DataLayer
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Flowable
import io.reactivex.functions.Function

object FurnitureDressingLookup :
    Function<Furniture, Flowable<Configuration>> {
    override fun apply(furniture: Furniture): Flowable<Configuration> =
        if (!furniture.getDressingId().isPresent()) {
            // This completes at once with no items, so a flatMap over this function emits nothing
            // for such furniture.
            Flowable.empty()
        } else {
            DataLayer.instance.configurationData()
                .fromFurniture(furniture.id(), Optional.absent())
        }
}

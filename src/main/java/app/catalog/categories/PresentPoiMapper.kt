/*
 * Wraps each emitted point of information in a present Optional, so consumers that take Optional
 * values can receive it.
 */
package app.catalog.categories

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

internal object PresentPoiMapper :
    io.reactivex.functions.Function<PointOfInformation, Optional<PointOfInformation>> {
    override fun apply(information: PointOfInformation): Optional<PointOfInformation> =
            Optional.of(information)
}

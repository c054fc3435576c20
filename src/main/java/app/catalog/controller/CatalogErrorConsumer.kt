/*
 * Reports a catalog failure by mapping the throwable to an error and passing its camera value to
 * the owner's activity.
 */
package app.catalog.controller

import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class CatalogErrorConsumer(private val owner: ChooserControllerImpl) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        owner.getActivity.accept(ErrorFactory.mapCatalogError(t).camera)
    }
}

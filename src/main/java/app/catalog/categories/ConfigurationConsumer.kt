/*
 * Receives each optional point of information from an RxJava stream and passes it, still wrapped,
 * to the owner's configurator presenter as the selection.
 */
package app.catalog.categories

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

internal class ConfigurationConsumer(private val owner: ScreenController) :
    io.reactivex.functions.Consumer<Optional<PointOfInformation>> {
    override fun accept(optionalPoi: Optional<PointOfInformation>) {
        owner.configuratorController.uiPresenter.onPointOfInformationSelected(optionalPoi)
    }
}

/*
 * Turns a picking result into a stream holding the picked point of information. It looks up the
 * configuration by the picked id in the owner's configurator state, then queries the POI
 * repository with that configuration's catalog id and the picked POI id.
 */
package app.catalog.categories

import app.database.DataManager
import app.selection.PickingProcessor
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

internal class PoiObservableMapper(private val owner: ScreenController) :
    io.reactivex.functions.Function<PickingProcessor.TargetInfo, io.reactivex.Flowable<PointOfInformation>> {

    // Looks the point of information up in the catalog of the clicked configuration, if any
    override fun apply(poiiData: PickingProcessor.TargetInfo): io.reactivex.Flowable<PointOfInformation> {
        val clickedConfiguration =
            owner
                .configuratorController
                .state
                .configurations
                .findConfiguration(poiiData.id)
        return if (clickedConfiguration.isPresent) {
            DataManager
                .poiRepository()
                .getPointOfInformation(
                    clickedConfiguration.get().requireCatalog().id,
                    poiiData.infoPoiID
                )
        } else {
            // With no matching configuration, the stream is empty, so nothing reaches downstream.
            io.reactivex.Flowable.empty()
        }
    }
}

/*
 * Changes bookmarks for a list of furniture ids, reports the change to analytics, and reports
 * simple-search text when a search is clicked. For bookmarks, the database Completable runs on the
 * io scheduler, then each furniture found for those ids triggers a product event, then
 * BookmarkChangeNotifier runs, with completion observed on the ApiComponent main-thread scheduler.
 * An error at any step ends the chain, so later steps are skipped.
 */
package app.furniture.bookmarks

import app.analytics.ServiceLocator

import app.analytics.Analytics
import app.analytics.Analytics2.EventActions
import app.analytics.Analytics2.EventLabels
import app.database.DataManager
import app.datalayer.DataLayer
import app.catalog.controller.BaseControllerImpl
import app.fields.switches.BaseController
import app.settings.ApiComponent
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Completable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ProductBookmarkController(instanceKey: BaseController.ControllerPlacement) : BaseControllerImpl(instanceKey),
    ProductBookmarkApi {
    fun addToBookmarks(furnitureIds: List<Long>): Completable {
        return sendAnalyticsFor(
            furnitureIds,
            DataManager.instance().addBookmarks(furnitureIds),
            EventLabels.BOOKMARK_ADDED
        )
            .andThen(Completable.fromAction(BookmarkChangeNotifier(furnitureIds)))
    }

    fun removeFromBookmarks(furnitureIds: List<Long>): Completable {
        return sendAnalyticsFor(
            furnitureIds,
            DataManager.instance().removeBookmarks(furnitureIds),
            EventLabels.BOOKMARK_REMOVED
        )
            .andThen(Completable.fromAction(BookmarkChangeNotifier(furnitureIds)))
    }

    private fun sendAnalyticsFor(
        furnitureIds: List<Long>,
        dbOperation: Completable,
        eventLabel: EventLabels
    ): Completable {
        // ignoreElements drops the mapped Unit values, so the lookup adds only its completion or
        // error to the chain.
        return dbOperation
            .subscribeOn(Schedulers.io())
            .andThen(
                DataLayer.furnitureRepository().findByIds(furnitureIds)
                    .map(FurnitureAnalyticsMapper(eventLabel))
                    .ignoreElements()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(ServiceLocator.get<ApiComponent>().mainThreadScheduler())
    }

    /**
     * Stops at the first activated predefined field that is a simple search with non-blank text,
     * so at most one PRODUCT_SEARCH event is sent per call; empty or whitespace-only text is
     * skipped.
     */
    fun onFurnitureSearchClicked(search: FurnitureSearch) {
        for (field in search.activatedPredefinedFields()) {
            if (field.predefined.get() == SearchField.SIMPLE_SEARCH && field.textMainValue
                    .isPresent() && !field.textMainValue.get().isBlank()
            ) {
                Analytics.sendBasicEvent(
                    EventActions.PRODUCT_SEARCH,
                    field.textMainValue.get()
                )
                break
            }
        }
    }

    /**
     * Maps only for the side effect of sending the event.
     */
    private class FurnitureAnalyticsMapper(
        private val eventLabel: EventLabels
    ) : Function<Furniture, Unit> {
        @Throws(Exception::class)
        override fun apply(furniture: Furniture) {
            Analytics.sendBasicProductEvent(eventLabel, furniture)
        }
    }
}

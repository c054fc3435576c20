package app.furniture.bookmarks

import app.analytics.ServiceLocator

import app.catalog.categories.AppComponent
import app.settings.ApiComponent
import io.reactivex.functions.Action

/**
 * Action run after a bookmark change; it notifies listeners with the affected furniture ids.
 */
class BookmarkChangeNotifier(
    private val furnitureIds: List<Long>
) : Action {
    @Throws(Exception::class)
    override fun run() {
        // Only notifies when the application reports ready; otherwise the change is
        // silently not broadcast.
        if (ServiceLocator.get<ApiComponent>().isReady()) {
            ServiceLocator.get<AppComponent>().bookmarkNotifier.notifyChanged(furnitureIds)
        }
    }

}

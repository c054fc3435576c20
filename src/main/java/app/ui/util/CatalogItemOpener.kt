/*
 * Treats each emitted item as furniture and opens the catalog screen at its catalog and id, with a
 * back label, through the activity held by the tracking action's opening manager.
 */
package app.ui.util

import androidx.fragment.app.FragmentActivity
import app.util.AppUtils
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer

internal class CatalogItemOpener<T>(private val tracking: SubscribeFurnitureAction) : Consumer<T> {

    override fun accept(item: T) {
        // The cast throws ClassCastException for any item that is not Furniture.
        val furniture = item as Furniture
        // With no activity available, the item is dropped without effect.
        tracking.appOpeningManager.activity?.let { activity: FragmentActivity ->
            CatalogActivity.startForItem(
                activity, CatalogItem.forFurniture(
                    furniture.catalog(),
                    null,
                    furniture.id(),
                    AppUtils.getString(activity, R.string.back)
                )
            )
        }
    }
}

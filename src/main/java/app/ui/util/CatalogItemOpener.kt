package app.ui.util

import androidx.fragment.app.FragmentActivity
import com.google.android.gms.internal.measurement.zzdc
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture
import app.database.DataManager
import io.reactivex.functions.Consumer

/**
 * The item type is generic, yet accept only handles items that are Furniture.
 */
class CatalogItemOpener<T>(private val tracking: TrackingStateKey) : Consumer<T> {

    override fun accept(item: T) {
        // Any other item type throws a ClassCastException here.
        val furniture = item as Furniture
        // When the host is no longer attached to an activity the item is silently not opened.
        tracking.host.findActivity()?.let { activity: FragmentActivity ->
            CatalogActivity.startForItem(
                activity, CatalogItem.create(
                    furniture.catalog(),
                    DataManager
                        .instance
                        .companyCache
                        .getCompanyOfCatalog(furniture.catalog()),
                    furniture.id(),
                    zzdc.a(activity, R.string.back)
                )
            )
        }
    }
}

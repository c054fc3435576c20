/*
 * Opens the catalog screen for each catalog item an Rx stream emits, using the activity of the
 * loader's manager.
 */
package app.ui.util

import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.functions.Consumer

internal class CatalogItemConsumer<T>(val loader: CategoryCatalogLoader) : Consumer<T> {
    override fun accept(o: T) {
        val item = o as CatalogItem
        // With no activity attached, the item is dropped and nothing starts.
        loader.manager
            .activity
            ?.let { CatalogActivity.startForItem(it, item) }
    }
}

/*
 * Launches the catalog screen for one item when run, using the activity bound to the owner's
 * controller at run time.
 */
package app.catalog.controller

import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Opens the catalog screen for the item; queued on the UI thread by the poster.
 */
class PostedCatalogItemRunnable(
    private val owner: CatalogItemPoster,
    private val catalogItem: CatalogItem,
) : Runnable {
    override fun run() {
        CatalogActivity.launcher
            .startForItem(owner.owner.controller.activity, catalogItem)
    }
}

/*
 * Runnable that opens CatalogActivity for its stored item, reaching the activity through the
 * consumer's owner controller when it runs.
 */
package app.catalog.controller

import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

internal class CatalogItemRunnable(
    private val consumer: CatalogItemConsumer,
    private val catalogItem: CatalogItem
) : Runnable {
    override fun run() {
        CatalogActivity.startForItem(this.consumer.owner.controller.baseActivity, this.catalogItem)
    }
}

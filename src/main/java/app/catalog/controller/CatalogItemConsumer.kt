/*
 * Receives a catalog item from a reactive stream and hands it to the activity's UI thread for
 * processing.
 */
package app.catalog.controller

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.functions.Consumer

class CatalogItemConsumer(
    val owner: CatalogItemRunnable2Owner,
) : Consumer<CatalogItem> {
    override fun accept(t: CatalogItem) {
        owner.controller.activity.runOnUiThread(CatalogItemRunnable(this, t))
    }
}

/*
 * Forwards each emitted catalog item to the activity's UI thread, wrapped in a posted-item
 * runnable together with this poster.
 */
package app.catalog.controller

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.functions.Consumer

class CatalogItemPoster(
    val owner: CatalogItemRunnableOwner,
) : Consumer<CatalogItem> {
    override fun accept(t: CatalogItem) {
        owner.controller.activity.runOnUiThread(PostedCatalogItemRunnable(this, t))
    }
}

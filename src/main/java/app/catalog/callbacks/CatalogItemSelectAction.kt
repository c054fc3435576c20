/*
 * Maps a selected catalog item to the title the target catalog fragment gives it, typed as Any.
 */
package app.catalog.callbacks

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class CatalogItemSelectAction(private val target: CatalogFragment) : Function1<CatalogItem, Any> {
    override fun invoke(catalogItem: CatalogItem) = target.titleOf(catalogItem)
}

/*
 * Passes a catalog page and the fragment's catalog controller to the callback. If the controller
 * is null, the callback is skipped.
 */
package app.catalog.callbacks

import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import app.catalog.controller.MultiCatalogControllerImpl

class MultiCatalogFragmentDispatcher(
    val fragment: MultiCatalogFragment,
    val callback: (CatalogPage, MultiCatalogControllerImpl) -> Unit
) : (CatalogPage) -> Unit {
    override fun invoke(page: CatalogPage) {
        fragment.catalogController?.run { callback(page, this) }
    }
}

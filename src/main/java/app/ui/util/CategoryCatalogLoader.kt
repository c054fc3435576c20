/*
 * Loads the catalog item of one category when invoked, sending the result to CatalogItemConsumer
 * and errors to ErrorHandler.
 */
package app.ui.util

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.disposables.Disposable

internal class CategoryCatalogLoader(
    val manager: AppOpeningManager,
    val categoryId: Long
) : (() -> Disposable) {
    /**
     * Needs an attached activity; returns the subscription so the caller can dispose it.
     */
    override fun invoke() = CatalogItem.fromCategory(manager.activity!!, categoryId)
        .subscribe(CatalogItemConsumer(this), ErrorHandler(this))
}

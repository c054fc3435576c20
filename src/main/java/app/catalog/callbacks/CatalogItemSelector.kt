/*
 * Passes a callback argument, cast to Number and truncated to Int, to the item's accessory
 * selection.
 */
package app.catalog.callbacks

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

internal class CatalogItemSelector(private val item: CatalogItem) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        item.selectAccessory((p1 as Number).toInt())
    }
}

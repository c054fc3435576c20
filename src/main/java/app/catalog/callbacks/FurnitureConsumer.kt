/*
 * Receives a list of furniture and asks the catalog controller to visualize its first entry. An
 * empty list or a null controller does nothing.
 */
package app.catalog.callbacks

import app.catalog.controller.CatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer

class FurnitureConsumer<T>(val owner: CatalogParametricItemCountOptissimeFragment) : Consumer<T> {
    override fun accept(it: T) {
        ((it as List<*>).firstOrNull() as Furniture?)?.apply {
            (owner.controller as CatalogControllerImpl?)?.onFurnitureVisualizeClicked(this, true)
        }
    }
}

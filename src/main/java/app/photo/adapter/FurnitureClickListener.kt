/*
 * Reports a click on one furniture entry to each listener of the owning item's adapter, along with
 * the owning item and its place in that adapter.
 */
package app.photo.adapter

import android.view.View
import app.photo.adapter.CategoryChildAdapter.CategoryChildListListener
import app.photo.adapter.CategoryChildAdapter.CategoryChildItem
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * [View.OnClickListener] linked with [furniture].
 */
class FurnitureClickListener(
    private val owner: CategoryChildItem,
    private val furniture: Furniture,
) : View.OnClickListener {
    override fun onClick(view: View) {
        for (listener: CategoryChildListListener in owner.adapter.listeners) {
            // The position is looked up at click time, so it follows the item's current place.
            listener.onFurnitureClicked(
                owner,
                furniture,
                owner.adapter.getGlobalPositionOf(owner)
            )
        }
    }
}

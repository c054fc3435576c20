/*
 * Forwards every click on its view to ChooserContentAdapter.dispatchItemClick with the item's
 * adapter, the item and the position fixed at construction.
 */
package app.adapters.chooser

import android.view.View

class ItemClickListener(
    private val section: ChooserContentAdapter.ChooserItem,
    isRemovable: Boolean,
    itemState: ChooserContentAdapter.ItemState,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) =
        ChooserContentAdapter.dispatchItemClick(section.adapter, section, position)
}

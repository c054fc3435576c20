/*
 * When a sub item's switch changes, stores the choice on the parent item, redraws that group's
 * rows and has the search controller refresh its count.
 */
package app.photo.adapter

import android.widget.CompoundButton
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultipleSubItem
import app.catalog.controller.ChooserControllerImpl
import app.photo.adapter.ShadeSearchAdapter.SearchAdapterHeaderItem
import app.photo.adapter.ShadeSearchAdapter.SearchAdapterSubItem

/**
 * [CompoundButton.OnCheckedChangeListener] for the switch of a [SearchItemMultipleSubItem].
 */
class SubItemCheckListener(
    private val owner: SearchAdapterSubItem,
    private val subItem: SearchItemMultipleSubItem,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        // The choice is recorded under the sub item's tag, together with the adapter's search
        // state.
        subItem.parent().setSelected(
            subItem.tag(),
            isChecked,
            owner.adapter.searchState
        )

        val adapter = owner.adapter
        val multiple: SearchItemMultiple = subItem.parent()
        // The lookup uses a new header item for the parent, so it finds the group only if header
        // items compare equal by the item they wrap.
        val position = adapter
            .getGlobalPositionOf(SearchAdapterHeaderItem(multiple))
        // The refreshed range covers the header plus its sub rows: a header at position 10 with
        // three sub items refreshes positions 10 to 13.
        val headerItem = owner.header as SearchAdapterHeaderItem
        // Refresh the header and all of its sub items
        adapter.notifyItemRangeChanged(
            position,
            (headerItem.subItems?.size ?: 0) + 1
        )
        (owner.adapter.searchListener as ChooserControllerImpl).refreshSearchCount()
    }
}

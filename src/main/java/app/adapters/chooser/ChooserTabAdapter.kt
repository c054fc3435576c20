/*
 * Shows chooser tabs as a list and reports a tapped tab to a ChooserTabClickListener by passing
 * the ChooserTab wrapped in the tapped item. Each ChooserTabItem inflates item_chooser_tab, and
 * the adapter asks the item for either an empty or a full view holder. Binding writes the tab
 * title only into full holders. The adapter stores the fragment in the inherited fragmentRef as a
 * WeakReference.
 */
package app.adapters.chooser

import android.view.View
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.interfaces.objects.ChooserTabClickListener
import com.talrerel.osmose.android.maga.R
import app.chooser.ChooserTab
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.ui.list.expandable.ExpandableItem
import com.talrerel.osmose.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

class ChooserTabAdapter(context: Fragment, val listener: ChooserTabClickListener) : HeaderFooterAdapter<ChooserTabAdapter.ChooserTabItem>() {
    init {
        // Holding the fragment weakly lets it be collected while the adapter is still alive.
        fragmentRef = WeakReference(context)
    }

    override fun onItemClickInternal(item: ChooserTabItem, position: Int): Boolean {
        // The click goes to the listener before true is returned, so the listener always sees the
        // tab first.
        listener.onInput(item.content())
        return true
    }

    inner class ChooserTabItem(chooserTab: ChooserTab) : AbstractListItem<ChooserTab, BaseViewHolder>(chooserTab) {
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: BaseViewHolder, position: Int, payloads: List<*>) {
            // Holders made by createEmptyViewHolderInternal are EmptyViewHolder instances, so they
            // skip this branch and get no title.
            if (holder is ItemViewHolder) {
                holder.titleView.text = content().title
            }
        }

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): BaseViewHolder {
            return EmptyViewHolder(itemView, adapter)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): BaseViewHolder {
            return ItemViewHolder(itemView, adapter)
        }

        override fun getLayoutResInternal(): Int {
            return R.layout.item_chooser_tab
        }
    }

    /**
     * Both holder types extend this open class so that the item's create methods can share one
     * return type.
     */
    open class BaseViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : ExpandableItem(itemView, adapter)

    class EmptyViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(itemView, adapter)

    class ItemViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(itemView, adapter) {
        /**
         * The cast requires the root view of item_chooser_tab to be an TalrerelTextView, or a
         * ClassCastException is thrown when the holder is built.
         */
        val titleView = itemView as TalrerelTextView
    }
}

/*
 * Shows navigation drawer entries in a FlexibleAdapter list and passes each tap to the registered
 * drawer managers instead of selecting the row. Each NavigationDrawerItem is wrapped in a
 * NavigationAdapterItem, which creates a ViewHolder and binds the entry's icon and title into one
 * text view. Placeholder items get holders without a title view, so binding leaves them blank.
 */
package app.navigation.adapter

import android.app.Activity
import android.util.TypedValue
import android.view.View
import app.activities.base.BaseActivity
import app.list.HeaderFooterAdapter
import app.ui.list.expandable.ExpandableItem
import app.list.items.AbstractListItem
import app.list.items.ListItem
import app.navigation.model.NavigationDrawerItem
import app.ui.callbacks.ListenerTag
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.util.HashSet

class NavigationDrawerListAdapter(context: Activity) : HeaderFooterAdapter<NavigationDrawerListAdapter.NavigationAdapterItem>() {
    /**
     * Holds only listeners that are ListenerTag instances; each one is cast to
     * BaseActivity.DrawerManager when a row is tapped.
     */
    private val listeners = HashSet<ListenerTag>()

    init {
        // A weak reference, so the adapter does not keep the activity alive after it is gone.
        activityRef = WeakReference(context)
    }

    /** The drawer manager registered through addListener is told of each clicked entry. */
    override fun addListener(listener: Any?): FlexibleAdapter<NavigationAdapterItem> {
        if (listener is ListenerTag) listeners.add(listener)
        return super.addListener(listener)
    }

    /**
     * Works as the tap hook: every stored listener gets the tapped entry's NavigationDrawerItem,
     * and returning false stops the row from being marked selected.
     */
    override fun canSelectItem(item: NavigationAdapterItem, position: Int): Boolean {
        val navigationItem = item
        listeners.forEach { tag ->
            run {
                (tag as BaseActivity.DrawerManager).onDrawerItemClicked(navigationItem.content() as NavigationDrawerItem)
            }
        }
        return false
    }

    /**
     * Builds an item from a position alone, with no NavigationDrawerItem content, passing false
     * for horizontalRecyclerView.
     */
    fun createItem(position: Int): NavigationAdapterItem {
        return NavigationAdapterItem(false, position)
    }

    fun createNavigationItem(navigationItem: NavigationDrawerItem): NavigationAdapterItem {
        return NavigationAdapterItem(navigationItem)
    }

    class ViewHolder(itemView: View, adapter: FlexibleAdapter<*>, isEmpty: Boolean)
        : ExpandableItem(itemView, adapter) {
        /**
         * Null for empty holders, which makes bindViewHolderInternal skip them entirely.
         */
        val titleView: TalrerelTextView? = if (!isEmpty) itemView.findViewById<TalrerelTextView>(R.id.item_drawer_title) else null

    }

    class NavigationAdapterItem : AbstractListItem<NavigationDrawerItem, FlexibleViewHolder> {
        constructor(horizontalRecyclerView: Boolean, position: Int)
                : super(horizontalRecyclerView, position, false)

        constructor(navigationItem: NavigationDrawerItem)
                : super(navigationItem)

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder =
                ViewHolder(itemView, adapter, true)

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder =
                ViewHolder(itemView, adapter, false)

        /**
         * The content is cast to NavigationDrawerItem; its icon becomes the left compound drawable
         * and its title is resolved from the string resource id.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: FlexibleViewHolder, position: Int, payloads: List<*>) {
            (holder as ViewHolder).titleView?.let { titleView ->
                titleView.setSideDrawables((content() as NavigationDrawerItem).iconId, 0, 0, 0)
                titleView.text = AppUtils.getString(titleView.context, (content() as NavigationDrawerItem).titleId)
                // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without
                // scaling it a second time.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.resources.getDimension(R.dimen.text_medium))
            }
        }

        /**
         * Empty and filled items inflate the same layout; only the holder decides whether the
         * title view is looked up.
         */
        override fun getLayoutResInternal(): Int {
            return R.layout.item_drawer_list
        }

    }
}

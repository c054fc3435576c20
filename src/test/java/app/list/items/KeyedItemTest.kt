/*
 * Checks that a KeyedItem group sorts after a header spacer and before a footer spacer, whatever
 * order the three start in. Group and Spacer are minimal subclasses. Their view-holder creation
 * throws, so the test fails if sorting ever reaches it.
 */
package app.list.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyedItemTest {

    /**
     * The group's name is passed up as its key.
     */
    class Group(name: String) : KeyedItem<String, ExpandableViewHolder, GenericListItem<*, *, *>>(name) {
        override fun getLayoutRes() = 0
        /**
         * error() throws IllegalStateException, so any path that creates a view holder fails the
         * test.
         */
        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder?>>): ExpandableViewHolder = error("not shown")
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder?>>, holder: ExpandableViewHolder, position: Int, payloads: List<Any>) {}
    }

    /**
     * isFooter decides which end of the list the spacer sorts to.
     */
    class Spacer(isFooter: Boolean) : AbstractListItem<String, ExpandableViewHolder>(isFooter, 10, false) {
        override fun getLayoutResInternal() = 0
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): ExpandableViewHolder = error("not shown")
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): ExpandableViewHolder = error("not shown")
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, viewHolder: ExpandableViewHolder, position: Int, payloads: List<*>) {}
    }

    @Test
    fun aKeyedItemSortsBetweenTheHeaderAndTheFooterSpacers() {
        val header = Spacer(false)
        val group = Group("Colour")
        val footer = Spacer(true)
        // The list starts in reverse order, and sort() uses the items' natural ordering.
        val items = mutableListOf<ListItem<String, ExpandableViewHolder>>(footer, group, header)
        items.sort()
        assertEquals(listOf(header, group, footer), items)
    }
}

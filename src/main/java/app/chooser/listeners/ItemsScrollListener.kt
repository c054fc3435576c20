/*
 * Calls the owner's static scroll hook on every scroll callback, including the zero-delta calls
 * RecyclerView makes after layout changes.
 */
package app.chooser.listeners

import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

internal class ItemsScrollListener(private val owner: ChooserItems_Base) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        ChooserItems_Base.onItemsScrolled(owner)
    }
}

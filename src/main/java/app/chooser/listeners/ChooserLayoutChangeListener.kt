/*
 * Layout listener that ignores the old and new bounds it receives. Every layout pass, even one
 * that keeps the same size, calls onItemsScrolled for the owner, just as a scroll would.
 */
package app.chooser.listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

/** Updates the chooser's scroll arrow each time its list is laid out again. */
internal class ChooserLayoutChangeListener(private val owner: ChooserItems_Base) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        ChooserItems_Base.onItemsScrolled(owner)
    }
}

package app.list

import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ScrollToPositionTask
import app.ui.util.ViewUtils

/**
 * Scrolls [recycler] to [position] once it has been laid out, as long as [owner] still holds a
 * view and the position is still in the adapter.
 */
fun ViewUtils.scrollToItem(owner: Any?, recycler: RecyclerView, position: Int, smooth: Boolean) {
    recycler.post(ScrollToPositionTask({
        owner != null && position < (recycler.adapter?.itemCount ?: 0)
    }, smooth, recycler, position, null))
}

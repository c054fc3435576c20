package app.ui.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls the recycler view to the given position when the condition holds, then runs the optional callback.
 * The smooth scroll snaps the item to the start; otherwise the item is placed with a fixed offset.
 */
class ScrollToPositionTask(
    private val condition: () -> Boolean,
    private val useSmoothScroll: Boolean,
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val onComplete: (() -> Unit)?
) : Runnable {

    /**
     * Does nothing at all, callback included, when the condition is false.
     */
    override fun run() {
        if (condition()) {
            if (useSmoothScroll) {
                val smoothScroller: LinearSmoothScroller =
                    object : LinearSmoothScroller(recyclerView.getContext()) {
                        override fun getVerticalSnapPreference(): Int {
                            // Snapping to start aligns the target item with the leading edge
                            // instead of scrolling only until it is visible.
                            return SNAP_TO_START
                        }

                        override fun getHorizontalSnapPreference(): Int {
                            return SNAP_TO_START
                        }
                    }
                smoothScroller.setTargetPosition(position)
                // The smooth scroll is only started here, so the callback below runs before it has
                // finished.
                recyclerView.getLayoutManager()!!.startSmoothScroll(smoothScroller)
            } else {
                val layoutManager: LinearLayoutManager =
                    recyclerView.getLayoutManager() as LinearLayoutManager
                // Requires a LinearLayoutManager, otherwise the cast throws; the item lands 50
                // pixels from the leading edge.
                layoutManager.scrollToPositionWithOffset(position, 50)
            }
            onComplete?.invoke()
        }
    }
}

/*
 * Makes RecyclerView lay out and keep a full extra screen of items on each side of the visible
 * area.
 */
package com.talrerel.osmose.android.util.recycler

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * Linear layout manager that lays out one extra screen of items beyond the visible ones, so they
 * are ready before they scroll in.
 */
class LayoutManagerCachingLinear(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // A vertical list 1920 high gets 1920 pixels before and after; before the first layout the
        // size is 0, so there is no extra space.
        val space = if (orientation == HORIZONTAL) width else height
        extraLayoutSpace[0] = space
        extraLayoutSpace[1] = space
    }
}

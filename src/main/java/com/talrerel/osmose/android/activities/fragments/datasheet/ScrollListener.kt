/*
 * Passes the vertical distance of each scroll of the datasheet list to the fragment's view content
 * through scrollChanged.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import androidx.recyclerview.widget.RecyclerView

/**
 * Each scroll of the datasheet list moves its top photo along (parallax).
 */
class ScrollListener(private val fragment: DatasheetFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        fragment.withViewSafe { scrollChanged(dy) }
    }
}

/*
 * Looks up one of three image buttons in the chooser view holder by index, doing the lookup again
 * on each call.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton

/** Accessor for [TalrerelImageButton]s. */
class ChooserImageButtonLookup(
        private val index: Int,
        private val container: Chooser_Container.ViewHolder
) : Function0<TalrerelImageButton> {
    /**
     * Indices 0, 1 and 2 give the close, search and tools opener buttons. A missing view or any
     * other index throws NullPointerException.
     */
    override fun invoke() = when (index) {
        0 -> container.findView<TalrerelImageButton>(R.id.fragment_part_chooser_close_button)!!
        1 -> container.findView<TalrerelImageButton>(R.id.fragment_part_chooser_search_button)!!
        2 -> container.findView<TalrerelImageButton>(R.id.fragment_part_chooser_tools_opener)!!
        else -> throw NullPointerException()
    }
}

/*
 * Looks up one of six views in the chooser view holder by index, doing the lookup again on each
 * call.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.view.View
import com.talrerel.osmose.android.maga.R

class ChooserViewLookup(
        private val index: Int,
        private val container: Chooser_Container.ViewHolder
) : Function0<View> {
    /**
     * Indices 0 to 5 give the back view, the background, the external close, the close text, and
     * the minus and plus rotate icons. A missing view or any other index throws
     * NullPointerException.
     */
    override fun invoke() = when (index) {
        0 -> container.findView<View>(R.id.fragment_part_chooser_back)!!
        1 -> container.findView<View>(R.id.fragment_part_chooser_background)!!
        2 -> container.findView<View>(R.id.fragment_part_chooser_external_close)!!
        3 -> container.findView<View>(R.id.fragment_part_chooser_close_text)!!
        4 -> container.findView<View>(R.id.fragment_part_chooser_rotate_icon_minus)!!
        5 -> container.findView<View>(R.id.fragment_part_chooser_rotate_icon_plus)!!
        else -> throw NullPointerException()
    }
}

/*
 * Looks up one of two switches in the chooser view holder by index: 0 is the apply-everywhere
 * toggle and 1 is the opacity switch. A missing view or any other index throws
 * NullPointerException.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import androidx.appcompat.widget.SwitchCompat
import com.talrerel.osmose.android.maga.R

class ChooserSwitchLookup(
        private val index: Int,
        private val container: Chooser_Container.ViewHolder
) : Function0<SwitchCompat> {
    override fun invoke() = when (index) {
        0 -> container.findView<SwitchCompat>(R.id.fragment_part_chooser_apply_everywhere_toggle)!!
        1 -> container.findView<SwitchCompat>(R.id.fragment_part_chooser_opacity)!!
        else -> throw NullPointerException()
    }
}

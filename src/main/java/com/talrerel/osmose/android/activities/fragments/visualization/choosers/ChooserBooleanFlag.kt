/*
 * Reads one of two chooser display flags, picked by index, from the container's state and its
 * boolean resources.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import com.talrerel.osmose.android.maga.R

class ChooserBooleanFlag(
        private val index: Int,
        private val container: Chooser_Container
) : Function0<Boolean> {
    /**
     * Index 0 is true only if tabs are enabled and the tab resource is true. Index 1 reads the
     * fullscreen resource. Any other index throws NullPointerException.
     */
    override fun invoke() = when (index) {
        0 -> !container.areTabsDisabled() && container.resources.getBoolean(R.bool.display_part_chooser_tabs)
        1 -> container.resources.getBoolean(R.bool.enable_part_chooser_fullscreen)
        else -> throw NullPointerException()
    }
}

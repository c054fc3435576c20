package app.ui.contracts

import app.analytics.ConfiguratorSettings

/**
 * Items are Comparable, so lists of them can be sorted directly.
 */
interface SelectableItem : Comparable<SelectableItem> {
    val isVisible: Boolean
    fun isChecked2(): Boolean
    val isEnabled: Boolean
    /**
     * Mutable so the owner can reassign the index when items are reordered.
     */
    var position: Int

    val isExpanded: Boolean

    fun matches(filter: Any?): Boolean

    /** Takes the priority the activity renumbered from [position]. */
    fun updateGlobalPriority(priority: Int)

    /** Whether the item used the back press while it is shown in the drawer. */
    fun onDrawerBackPressed(): Boolean
    fun bindTargets(vararg targets: ConfiguratorSettings.Refreshable)
}

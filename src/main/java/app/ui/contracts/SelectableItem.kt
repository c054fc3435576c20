package app.ui.contracts

import app.analytics.ConfiguratorSettings

/**
 * Items are Comparable, so lists of them can be sorted directly.
 */
interface SelectableItem : Comparable<SelectableItem> {
    /** Whether the item is shown in the drawer. */
    fun isInDrawer(): Boolean
    fun isChecked(): Boolean
    fun isEnabled(): Boolean
    /**
     * Mutable so the owner can reassign the index when items are reordered.
     */
    fun getPosition(): Int
    fun setPosition(position: Int)

    fun isExpanded(): Boolean

    fun matches(key: Any): Boolean

    /** Takes the priority the activity renumbered from the position; an item without rank ignores it. */
    fun updateGlobalPriority(priority: Int) {}

    /** Whether the item used the back press while it is shown in the drawer. */
    fun onDrawerBackPressed(): Boolean = false
    fun refreshContent(vararg refreshables: ConfiguratorSettings.Refreshable)
}

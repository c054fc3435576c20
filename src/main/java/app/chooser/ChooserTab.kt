/*
 * Base class for chooser tabs that fixes equality, hashing and ordering: the tab type is checked
 * or compared first, so the subclass hooks for equality and ordering only run for two tabs of the
 * same type.
 */
package app.chooser

import app.util.CommonUtils

abstract class ChooserTab(val type: ChooserTabType) : Comparable<ChooserTab> {
    /**
     * Declaration order sets tab order, because enum compareTo uses the ordinal:
     * CONFIGURABLE_TARGETS tabs sort before CONFIGURATION tabs.
     */
    enum class ChooserTabType {
        CONFIGURABLE_TARGETS,
        CONFIGURATION
    }

    abstract val title: String

    abstract fun compareToInternal(other: ChooserTab): Int
    final override fun equals(other: Any?): Boolean {
        if (other !is ChooserTab) return false
        if (type != other.type) return false
        if (!equalsInternal(other)) return false
        return true
    }

    abstract fun equalsInternal(other: ChooserTab): Boolean
    final override fun hashCode(): Int =
        CommonUtils.hashCombine(CommonUtils.hashCombine(0, type), hashCodeInternal())

    abstract fun hashCodeInternal(): Int

    // Tabs are ordered by type first, then by the subclass ordering.
    override fun compareTo(other: ChooserTab): Int {
        if (type == other.type) return compareToInternal(other)
        return type.compareTo(other.type)
    }
}

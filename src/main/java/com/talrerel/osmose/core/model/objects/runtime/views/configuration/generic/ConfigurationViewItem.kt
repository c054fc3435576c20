package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

import app.util.CommonUtils
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.io.Serializable

/** An item of a configuration view. */
public abstract class ConfigurationViewItem : Serializable, Comparable<ConfigurationViewItem> {

    public val type: ConfigurationViewType

    /** Banner mode of the view containing the item; it selects the sort order. */
    protected val usage: TopBannerMode

    public val configuration: Configuration
    private val catalog: Catalog
    protected abstract fun equalsInternal(that: ConfigurationViewItem): Boolean

    protected abstract fun hashCodeInternal(): Int

    /** Whether prices are displayed; fixed at construction time. */
    private val displayPrice: Boolean
    constructor(type: ConfigurationViewType, usage: TopBannerMode, configuration: Configuration) {
        this.type = type
        this.usage = usage
        this.configuration = configuration
        // Captured once, so later changes to the configuration do not change how this item shows
        // prices.
        displayPrice = configuration.displayPrice(true)
        // The catalog must exist when the item is built; catalog() then returns this captured
        // instance.
        catalog = configuration.requireCatalog()
    }

    protected fun displayPriceInternal(): Boolean {
        return displayPrice
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ConfigurationViewItem) {
            return false
        }
        val that: ConfigurationViewItem = other
        // Items of different types are never equal, so equalsInternal only ever receives an item
        // of the same type.
        return type == that.type && equalsInternal(that)
    }

    final override fun hashCode(): Int {
        // The type is mixed into the hash so that it agrees with equals, which also compares the
        // type.
        return CommonUtils.hashCombine(hashCodeInternal(), type)
    }

    /**
     * Types are ranked first by the sort order for this item's own usage, and both sides use that
     * same value. Subclass order only breaks ties between types with equal rank.
     */
    override fun compareTo(other: ConfigurationViewItem): Int {
        var out: Int = type.sortOrder(usage).compareTo(other.type.sortOrder(usage))
        if (0 == out) {
            out = compareToInternal(other)
        }
        return out
    }

    protected abstract fun compareToInternal(that: ConfigurationViewItem): Int
    protected fun catalog(): Catalog {
        return catalog
    }

    public enum class Usage {
        CART,

        EMAIL,

        RECAP
    }

    companion object {
        /**
         * Compares {@link ConfigurationViewPart Parts} including {@link ConfigurationViewCategoryChooser}.
         *
         * @param usage How the view containing the items will be used.
         */
        fun comparePartsAndCategories(
            usage: TopBannerMode,
            me: ConfigurationViewItem,
            other: ConfigurationViewItem
        ): Int {
            // Shades and accessories count as parts. A category chooser is compared through its
            // shade, with isPart set to false, so both kinds can share one order.
            val part1: BasePart<*>
            val isPart1: Boolean
            when (me.type) {
                ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE -> {
                    isPart1 = true
                    part1 = (me as ConfigurationViewPart).part
                }

                ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> {
                    isPart1 = false
                    part1 = (me as ConfigurationViewCategoryChooser).shade
                }

                else -> throw IllegalArgumentException("Unsupported type " + me.type)
            }
            val part2: BasePart<*>
            val isPart2: Boolean
            when (other.type) {
                ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE -> {
                    isPart2 = true
                    part2 = (other as ConfigurationViewPart).part
                }

                ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> {
                    isPart2 = false
                    part2 = (other as ConfigurationViewCategoryChooser).shade
                }

                else -> throw IllegalArgumentException("Unsupported type " + other.type)
            }
            // This is true when both items are parts or both are category choosers. Only then can
            // the doubled and rotation tie-break cast both items to ConfigurationViewPart.
            val isSameType: Boolean = isPart1 == isPart2
            var out = 0
            if (ModelConfiguration.sortRecapAccessoriesLeftToRight
                && me.type == ConfigurationViewType.ACCESSORY && other.type == ConfigurationViewType.ACCESSORY
            ) {
                val viewPart1: ConfigurationViewPart = me as ConfigurationViewPart
                val viewPart2: ConfigurationViewPart = other as ConfigurationViewPart
                // This is reached only when both items are accessories, so the Accessory casts
                // hold.
                val isModular1: Boolean = (viewPart1.part as Accessory).isModular
                val isModular2: Boolean = (viewPart2.part as Accessory).isModular
                // Modular accessories go before non-modular ones, and modular ones are ordered by
                // leftDistance. For example, leftDistance values of 10 and 40 put the first item
                // before the second.
                out = if (isModular1 && isModular2) { // Both are modular.
                    viewPart1.leftDistance.compareTo(viewPart2.leftDistance)
                } else if (isModular1) { // Only part1 is modular.
                    -1
                } else if (isModular2) { // Only part2 is modular.
                    1
                } else {
                    0
                }
            }
            // Sort parts by target, when needed.
            if (usage.sortPartsByTarget) {
                // When target sorting is enabled, its result replaces any left-to-right result
                // computed above.
                out = sortByTarget(isSameType, me, part1, other, part2)
            }
            // Fall back on default order if no sort was done.
            if (0 == out) {
                // The default part order applies only when no earlier rule separated the items.
                out = part1.compareTo(part2)
            }
            // Fall back on doubled/rotation order if need be.
            if (isSameType && 0 == out) {
                val viewPart1: ConfigurationViewPart = me as ConfigurationViewPart
                val viewPart2: ConfigurationViewPart = other as ConfigurationViewPart
                // If the part order also ties, items of the same type are separated by doubled
                // state, then by rotation.
                out = CommonUtils.compareNullSafe(viewPart1.isDoubled, viewPart2.isDoubled)
                if (0 == out) {
                    out = CommonUtils.compareNullSafe(viewPart1.rotatedBy, viewPart2.rotatedBy)
                }
            }
            return out
        }

        // region Items sorting
        /**
         * Sorts 2 {@link BasePart} together.
         *
         * @param isSameType Whether `item1` and `item2` are both parts or both category choosers.
         * @param item1      First item.
         * @param part1      First part.
         * @param item2      Second item.
         * @param part2      Second part.
         * @return A negative integer, zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         */
        private fun sortByTarget(
            isSameType: Boolean,
            item1: ConfigurationViewItem, part1: BasePart<*>,
            item2: ConfigurationViewItem, part2: BasePart<*>
        ): Int {
            // Accessories are keyed by their relationship id, and shades by their location's
            // parent id. Any other part type throws.
            val sameTarget: Boolean = targetIdOf(part1) == targetIdOf(part2)
            // This rule runs before location comparison. On a shared target, a shade always sorts
            // after an accessory, whatever their locations.
            if (sameTarget && part1.partType() != part2.partType()) {
                // Assume `part1` or `part2` is a shade while the other is an accessory.
                // When on the same target, we want to put a shade after an accessory.
                return if (part1.partType() == ModelType.shade) 1 else -1
            }
            // Sort by real target.
            var out: Int = CommonUtils.compareNullSafe(
                parentLocation(part1), parentLocation(part2))
            // Sort by parent target when needed.
            if (0 == out && part1.partType() == part2.partType()) {
                // The parent target is used as a tie-break only when both parts are of the same
                // kind.
                out = CommonUtils.compareNullSafe(part1.parentTarget<BaseTarget>().orNull(), part2.parentTarget<BaseTarget>().orNull())
            }
            // This block handles a part compared with a category chooser. On a shared target, an
            // accessory precedes the chooser. A shade follows the chooser when they are otherwise
            // tied.
            if (!isSameType) {
                out =
                    when (item1.type) {
                        ConfigurationViewType.ACCESSORY -> {
                            if (sameTarget) -1 else out
                        }

                        ConfigurationViewType.SHADE -> {
                            // Just a custom sort.
                            if (sameTarget && 0 == out) 1 else out
                        }

                        ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> {
                            when (item2.type) {
                                // These cases mirror the ACCESSORY and SHADE branches above with
                                // the sign reversed, so swapping the arguments flips the result.
                                ConfigurationViewType.ACCESSORY -> if (sameTarget) 1 else out
                                ConfigurationViewType.SHADE -> if (sameTarget && 0 == out) -1 else out
                                else -> throw IllegalArgumentException(
                                    "Unsupported type " + item2.type
                                )
                            }
                        }

                        else -> throw IllegalArgumentException(
                            "Unsupported type " + item1.type
                        )
                    }
            }
            return out
        }

        /**
         * Gets the target ID of the given part.
         *
         * @throws IllegalArgumentException if `part` is neither a shade nor an accessory.
         */
        private fun targetIdOf(part: FurniturePart): Long {
            when (part.partType()) {
                // An accessory uses the id of its relationship, while a shade uses the parent id
                // of its location.
                ModelType.accessory -> return part.relationship().id()
                ModelType.shade -> return part.relationship().location().parentId
                else -> throw IllegalArgumentException("Unsupported item type " + part.partType())
            }
        }

        /**
         * Location the part is attached to; for a shade, the location of its parent modifiable when it has one.
         */
        private fun parentLocation(part: BasePart<*>): BaseTarget? {
            if (part.partType() == ModelType.shade) {
                // A shade that sits on a modifiable is placed by that modifiable's location rather
                // than by its own parent target.
                val shadeParent: Modifiable? = part.parentModifiable().orNull()
                if (shadeParent != null) {
                    return shadeParent.parentLocation().orNull()
                }
            }
            return part.parentTarget<BaseTarget>().orNull()
        }

        /**
         * Level of the location the part is attached to.
         */
        private fun levelOf(part: FurniturePart): Long {
            return part.relationship().location().level
        }
        //endregion
    }
}

package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * The first header and item types are 3 and 4, and the second pair are 6 and 7, so each header is
 * one less than its items.
 */
internal const val FIRST_HEADER = 3
internal const val FIRST_ITEMS = 4
internal const val SECOND_HEADER = 6
internal const val SECOND_ITEMS = 7

/** Type of a {@link ConfigurationViewItem}, with its sort order for each {@link TopBannerMode}. */
public enum class ConfigurationViewType {
    /**
     * The arguments are classic order, accessories-first order, and banner order. With two
     * arguments, the classic order is also used for accessories-first.
     */
    FURNITURE(0, -1), ACCESSORY_CHOOSER(1, 0), PRODUCT_CHOOSER(2, 0),

    /**
     * In banner modes, headers take -1 and items take 1, so headers sort before their items.
     */
    SHADE_HEADER(3, 6, -1), SHADE(4, 7, 1), SHADE_CATEGORY_CHOOSER(5, 1), ACCESSORY_HEADER(6, 3, -1), ACCESSORY(7, 4, 1);

    private constructor(classicSort: Int, accessoriesFirst: Int, bannerSort: Int) {
        // This choice is made once, when the enum is initialised. Changing the setting afterwards
        // does not reorder anything.
        sorting.put(
            TopBannerMode.NO_BANNER,
            if (ModelConfiguration.displayAccessoriesBeforeShadesInRecap) accessoriesFirst else classicSort
        )
        sorting[TopBannerMode.BANNER] = bannerSort
        sorting[TopBannerMode.BANNER_MODULAR] = bannerSort
        sorting[TopBannerMode.BANNER_PRODUCT_CHOOSER] = bannerSort
    }

    /** Uses `classicSort` also when accessories are displayed first. */
    private constructor(classicSort: Int, bannerSort: Int) : this(classicSort, classicSort, bannerSort)

    /**
     * UI order of this type of item.
     *
     * @param usage How the view containing the items will be used.
     */
    public fun sortOrder(usage: TopBannerMode): Int {
        // Only the four modes filled in by the constructor have an entry.
        return sorting[usage]!!
    }

    private val sorting: MutableMap<TopBannerMode, Int> = LinkedHashMap()
}

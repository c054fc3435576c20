/*
 * Defines top-banner display modes, each bundling fixed boolean flags for callers to read, plus
 * one mutable flag per constant.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

enum class TopBannerMode(
    val isBannerEnabled: Boolean = false,
    val onlyParts: Boolean = false,
    val sortPartsByTarget: Boolean = false,
    val partNamesWithCategories: Boolean = false,
    val hideModularConfigurations: Boolean = false,
    val displayAccessoryChooser: Boolean = false,
    val displayProductChooser: Boolean = false,
) {
    BANNER(isBannerEnabled = true, onlyParts = true, sortPartsByTarget = true, partNamesWithCategories = true),
    /**
     * Same as BANNER, but it also hides modular configurations and shows the accessory chooser.
     */
    BANNER_MODULAR(
        isBannerEnabled = true,
        onlyParts = true,
        sortPartsByTarget = true,
        partNamesWithCategories = true,
        hideModularConfigurations = true,
        displayAccessoryChooser = true,
    ),
    /**
     * Matches BANNER_MODULAR except that it shows the product chooser instead of the accessory
     * chooser.
     */
    BANNER_PRODUCT_CHOOSER(
        isBannerEnabled = true,
        onlyParts = true,
        sortPartsByTarget = true,
        partNamesWithCategories = true,
        hideModularConfigurations = true,
        displayProductChooser = true,
    ),
    /**
     * Every constructor flag keeps its false default.
     */
    NO_BANNER();

    /**
     * Enum constants are singletons, so this mutable value is shared by every user of that
     * constant and set separately for each mode.
     */
    var displayShadeCategoryChooser: Boolean = false
}

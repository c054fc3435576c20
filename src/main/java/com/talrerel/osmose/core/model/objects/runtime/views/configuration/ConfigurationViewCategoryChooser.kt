/*
 * Holds a pair of shade categories for a shade, plus the one currently selected. The displayed
 * name and photo come from the selected category, and the title comes from global configuration.
 * Equality and hashing use only the two offered categories, and ordering is delegated to
 * comparePartsAndCategories.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import app.util.CommonUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

class ConfigurationViewCategoryChooser(
    usage: TopBannerMode,
    configuration: Configuration,
    internal val shade: Shade,
    private val firstCategory: ShadeCategory,
    private val secondCategory: ShadeCategory,
    private val selectedCategory: ShadeCategory
) : ConfigurationViewItem(ConfigurationViewType.SHADE_CATEGORY_CHOOSER, usage, configuration) {

    /**
     * Ordering is based on the usage mode through comparePartsAndCategories, not on this class's
     * category fields directly.
     */
    override fun compareToInternal(item: ConfigurationViewItem): Int =
        comparePartsAndCategories(usage, this, item)

    /**
     * The shade and the selected category are ignored, so two choosers offering the same pair are
     * equal even when their selections differ; the cast throws for other item types.
     */
    override fun equalsInternal(item: ConfigurationViewItem): Boolean {
        val that = item as ConfigurationViewCategoryChooser
        return CommonUtils.equalsNullSafe(firstCategory, that.firstCategory) &&
                CommonUtils.equalsNullSafe(secondCategory, that.secondCategory)
    }

    fun firstCategory(): ShadeCategory = firstCategory

    /**
     * True only when the selected category has a photo, whichever of the two offered categories
     * that is.
     */
    fun hasPhoto(): Boolean = selectedCategory.photo().isPresent

    override fun hashCodeInternal(): Int =
        CommonUtils.hashCombine(CommonUtils.hashCombine(0, firstCategory), secondCategory)

    fun name(): String = selectedCategory.name()

    fun photo(): Optional<Photo> = selectedCategory.photo()

    fun secondCategory(): ShadeCategory = secondCategory

    fun selectedCategory(): ShadeCategory = selectedCategory

    /**
     * Every chooser returns the same title, read from ModelConfiguration.
     */
    fun title(): String = ModelConfiguration.bannerChooserTitle
}

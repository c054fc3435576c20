/*
 * Chooser tab for a configuration category, optionally narrowed to one section; category and
 * section decide equality, hashing and order, while the title is the section's location name or,
 * with no section, the configuration's name.
 */
package app.chooser

import app.catalog.categories.ConfiguratorHelper.ChooserConfiguration
import app.catalog.categories.ConfiguratorHelper.ChooserSection
import app.util.CommonUtils
import app.util.AppUtils

class ConfigurationTab(chooserConfiguration: ChooserConfiguration, val entry: ChooserSection?) : ChooserTab(ChooserTabType.CONFIGURATION) {
    val category = chooserConfiguration.configurationType
    override val title: String = entry?.locationName ?: chooserConfiguration.name
    /**
     * A tab without a section gets position 0, but ordering reads the section number directly, not
     * this field.
     */
    val position = entry?.sectionNumber ?: 0

    override fun equalsInternal(other: ChooserTab): Boolean {
        if (other !is ConfigurationTab) return false
        if (category != other.category) return false
        return entry == other.entry
    }

    override fun toString(): String = "$category  ${entry?.locationName}"
    override fun compareToInternal(other: ChooserTab): Int {
        if (other !is ConfigurationTab) return 1
        var i = category.compareTo(other.category)
        // Ties on category fall back to section numbers, and a null entry compares as a null
        // number.
        if (i == 0) i = AppUtils.compareNullsFirst(
            entry?.sectionNumber, other.entry?.sectionNumber
        )
        return i
    }

    override fun hashCodeInternal(): Int =
        CommonUtils.hashCombine(CommonUtils.hashCombine(0, category), entry)
}

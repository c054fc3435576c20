/*
 * Describes one screen in a chooser's navigation stack: a display mode plus an optional section
 * index and category id, which are resolved against the chooser data to find the section and
 * category to show. Equality and hashing use only the mode, section and category, so two items
 * that differ only in target config id or saved scroll position count as equal.
 */
package app.catalog.listing

import app.catalog.categories.ConfiguratorHelper
import app.fields.switches.ChooserController
import app.navigation.FragmentNavigator
import app.util.CommonUtils

class ChooserNavigationItem(
  val displayMode: DisplayMode,

  private val sectionIndex: Int? = null,
  private val categoryId: Long? = null,

  val targetedConfigId: Long? = null
) : FragmentNavigator.NavigationItem {
  /**
   * A category with subcategories opens as a list of its categories, otherwise as its items. No
   * target config id is set.
   */
  constructor(sectionIndex: Int, category: ConfiguratorHelper.ChooserCategoryData) : this(
    if (category.hasSubCategories()) DisplayMode.CATEGORIES_OF_SECTION else DisplayMode.ITEMS_OF_CATEGORY,
    sectionIndex,
    category.id
  )

  /**
   * displaysSearchResults is false only for CATEGORIES_OF_SECTION and CONFIGURABLE_TARGETS.
   */
  enum class DisplayMode(val displaysSearchResults: Boolean) {
    ALL_ITEMS_WITH_SECTIONS(true),
    SPRINGBOARD_ITEMS(true),
    CATEGORIES_OF_SECTION(false),
    ITEMS_OF_CATEGORY(true),
    CONFIGURABLE_TARGETS(false)
  }

  /**
   * A missing category id is returned as -1, which is the value the fragment tags print.
   */
  fun getCategoryId(): Long = categoryId ?: -1

  fun getSectionIndex(): Int? = sectionIndex

  /**
   * Returns null when there is no category id, when the section lookup fails, or when no category
   * with that id exists in the section.
   */
  fun findChooserData(origin: ChooserController.ChooserData): ConfiguratorHelper.ChooserCategoryData? = if (categoryId == null) null else
    findChooserCategory(origin)?.content?.findById(categoryId)

  // Without a section index, the first section is used.
  fun findChooserCategory(origin: ChooserController.ChooserData): ConfiguratorHelper.ChooserSectionData? = if (sectionIndex == null) origin.sections.firstOrNull() else
    origin.sections.getOrNull(sectionIndex)

  var savedScrollPosition: Int? = null

  override val isPersistent = false

  override fun equals(other: Any?): Boolean {
    return other != null && other is ChooserNavigationItem &&
      CommonUtils.equalsNullSafe(displayMode, other.displayMode) &&
      CommonUtils.equalsNullSafe(sectionIndex, other.sectionIndex) &&
      CommonUtils.equalsNullSafe(categoryId, other.categoryId)
  }

  override fun hashCode(): Int {
    var res = 0
    res = CommonUtils.hashCombine(res, displayMode)
    res = CommonUtils.hashCombine(res, sectionIndex)
    res = CommonUtils.hashCombine(res, categoryId)
    return res
  }
}

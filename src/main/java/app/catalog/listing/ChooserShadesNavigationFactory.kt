/*
 * Chooses the shades fragment for a chooser navigation item. Sections that list categories get the
 * category view, the three item modes get the shades item list, and configurable targets are
 * rejected.
 */
package app.catalog.listing

import androidx.fragment.app.Fragment
import app.fields.switches.BaseController
import app.fields.switches.ItemListView
import app.navigation.FragmentNavigator
import app.catalog.listing.ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS
import app.catalog.listing.ChooserNavigationItem.DisplayMode.CATEGORIES_OF_SECTION
import app.catalog.listing.ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY
import app.catalog.listing.ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories.ChooserCategoryShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsShades

class ChooserShadesNavigationFactory(
  fragmentContainerId: Int,
  itemAction: ItemListView<ChooserNavigationItem>,
  fragmentManagerProvider: FragmentNavigator.FragmentManagerProvider,
  targetedController: BaseController.ControllerPlacement,
) : ChooserNavigationFactory(fragmentContainerId, itemAction, fragmentManagerProvider, targetedController) {

  override fun generateFragment(item: ChooserNavigationItem): Fragment {
    // Unlike the accessories and themes factories, this one accepts CATEGORIES_OF_SECTION, so an
    // item built from a category with subcategories can be shown. CONFIGURABLE_TARGETS still
    // reaches the else branch and throws IllegalArgumentException. Adding a display mode needs a
    // branch here, or that mode throws as well.
    return when (item.displayMode) {
      CATEGORIES_OF_SECTION -> ChooserCategoryShades.newInstance(item)
      ALL_ITEMS_WITH_SECTIONS -> ChooserItemsShades.newInstance(item)
      ITEMS_OF_CATEGORY -> ChooserItemsShades.newInstance(item)
      SPRINGBOARD_ITEMS -> ChooserItemsShades.newInstance(item)
      else -> throw IllegalArgumentException("Unsupported content type : ${item.displayMode}")
    }
  }
}

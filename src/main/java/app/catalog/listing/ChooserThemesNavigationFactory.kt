/*
 * Maps chooser navigation items to the themes item list fragment, which serves all three item
 * display modes alike.
 */
package app.catalog.listing

import androidx.fragment.app.Fragment
import app.fields.switches.BaseController
import app.fields.switches.ItemListView
import app.navigation.FragmentNavigator
import app.catalog.listing.ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS
import app.catalog.listing.ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY
import app.catalog.listing.ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsThemes

class ChooserThemesNavigationFactory(
  fragmentContainerId: Int,
  itemAction: ItemListView<ChooserNavigationItem>,
  fragmentManagerProvider: FragmentNavigator.FragmentManagerProvider,
  targetedController: BaseController.ControllerPlacement
) : ChooserNavigationFactory(fragmentContainerId, itemAction, fragmentManagerProvider, targetedController) {

  override fun generateFragment(item: ChooserNavigationItem): Fragment {
    // CATEGORIES_OF_SECTION and CONFIGURABLE_TARGETS throw IllegalArgumentException. The category
    // constructor of ChooserNavigationItem gives CATEGORIES_OF_SECTION to any category with
    // subcategories, so such an item fails here, and only categories without subcategories can be
    // opened through that constructor.
    return when (item.displayMode) {
      ALL_ITEMS_WITH_SECTIONS -> ChooserItemsThemes.newInstance(item)
      ITEMS_OF_CATEGORY -> ChooserItemsThemes.newInstance(item)
      SPRINGBOARD_ITEMS -> ChooserItemsThemes.newInstance(item)
      else -> throw IllegalArgumentException("Unsupported content type : ${item.displayMode}")
    }
  }
}

/*
 * Maps a chooser navigation item to the accessories item list fragment. The three item display
 * modes all share one fragment type, and any other mode is rejected, so callers must navigate only
 * with items in one of those modes.
 */
package app.catalog.listing

import androidx.fragment.app.Fragment
import app.fields.switches.BaseController
import app.fields.switches.ItemListView
import app.navigation.FragmentNavigator
import app.catalog.listing.ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS
import app.catalog.listing.ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY
import app.catalog.listing.ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsAccessories

class AccessoriesChooserNavigationFactory(
  fragmentContainerId: Int,
  itemAction: ItemListView<ChooserNavigationItem>,
  fragmentManagerProvider: FragmentNavigator.FragmentManagerProvider,
  targetedController: BaseController.ControllerPlacement,
) : ChooserNavigationFactory(fragmentContainerId, itemAction, fragmentManagerProvider, targetedController) {

  override fun generateFragment(item: ChooserNavigationItem): Fragment {
    // CATEGORIES_OF_SECTION and CONFIGURABLE_TARGETS reach the else branch and throw
    // IllegalArgumentException. An item built by the category constructor for a category with
    // subcategories therefore fails here.
    return when (item.displayMode) {
      ALL_ITEMS_WITH_SECTIONS -> ChooserItemsAccessories.newInstance(item)
      ITEMS_OF_CATEGORY -> ChooserItemsAccessories.newInstance(item)
      SPRINGBOARD_ITEMS -> ChooserItemsAccessories.newInstance(item)
      else -> throw IllegalArgumentException("Unsupported content type : ${item.displayMode}")
    }
  }
}

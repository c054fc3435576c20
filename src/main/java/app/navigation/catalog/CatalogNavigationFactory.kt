/*
 * Navigates between the catalog screens. For each catalog item it picks a fragment from the item's
 * type, and for OTHER from its kind, passing the controller placement into every fragment; it
 * names fragments by category, kind and placement. Both overrides plug into FragmentNavigator,
 * which receives the container id, listener, fragment manager provider and placement given here.
 */
package app.navigation.catalog

import androidx.fragment.app.Fragment
import app.fields.switches.BaseController
import app.fields.switches.ItemListView
import app.navigation.FragmentNavigator
import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.Type.CATALOGS
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.Type.CATEGORIES
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.Type.CONFIGURATION
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.Type.FURNITURES
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.Type.MAIN_CATEGORIES
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.Type.OTHER

class CatalogNavigationFactory(
  fragmentContainerId: Int,
  navigationListener: ItemListView<CatalogItem>,
  fragmentManagerProvider: FragmentNavigator.FragmentManagerProvider,
  targetedController: BaseController.ControllerPlacement,
) : FragmentNavigator<CatalogItem>(fragmentContainerId, navigationListener, fragmentManagerProvider, targetedController) {

  override fun generateFragment(item: CatalogItem): Fragment {
    // Because this when is returned as an expression with no else branch, it must cover every
    // type, so adding a type requires a branch here. Categories and main categories share the grid
    // fragment.
    return when (item.type) {
      CATALOGS -> CatalogListFragment.create(targetedController)
      CATEGORIES, MAIN_CATEGORIES -> CatalogCategoryGridFragment.newInstance(item, targetedController)
      CONFIGURATION -> DatasheetFragment.newInstance(item, targetedController)
      FURNITURES -> CatalogCategoryChildFragment.create(item, targetedController)
      // Within OTHER the kind decides the fragment. Both parametric-dimension kinds share one
      // fragment, while the two item-count kinds each get their own, and any other kind throws
      // IllegalArgumentException.
      OTHER -> when (item.kind) {
        CatalogItem.Kind.CONTACT_FORM -> CatalogContactFormFragment.create(targetedController)
        CatalogItem.Kind.PARAMETRIC_DIMENSIONS, CatalogItem.Kind.PARAMETRIC_DIMENSIONS_OPTISSIME ->
          CatalogParametricDimensionsFragment.newInstance(item, targetedController)
        CatalogItem.Kind.PARAMETRIC_ITEM_COUNT ->
          CatalogParametricItemCountFragment.newInstance(item, targetedController)
        CatalogItem.Kind.PARAMETRIC_ITEM_COUNT_OPTISSIME ->
          CatalogParametricItemCountOptissimeFragment.newInstance(item, targetedController)
        else -> throw IllegalArgumentException("Unsupported display mode : ${item.kind}")
      }
    }
  }

  /**
   * The tag is the category id, or -1 without a category, followed by the kind and the placement
   * name. For example, category 7 with kind CONTACT_FORM gives
   * NavigationFragmentTag_7_CONTACT_FORM_<placement>. The type is left out, so items that differ
   * only in type get the same tag.
   */
  override fun getTag(item: CatalogItem): String {
    val category = item.category
    return StringBuilder("NavigationFragmentTag_").apply {
      if (category != null) {
        append(category.id())
      } else {
        // A Long -1 is appended, so it prints as -1, the same text the chooser tags use for a
        // missing category.
        append(-1L)
      }
      append("_")
      append(item.kind.name)
      append("_")
      append(targetedController.name)
    }.toString()
  }
}

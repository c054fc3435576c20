/*
 * Builds the fragment for every chooser navigation item as the configurable-targets fragment,
 * whatever its display mode, and reuses the tag logic of the shared chooser navigator base.
 */
package app.catalog.listing

import androidx.fragment.app.Fragment
import app.fields.switches.BaseController
import app.fields.switches.ItemListView
import app.navigation.FragmentNavigator
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets

class ChooserConfigurableTargetsNavigationFactory(
  fragmentContainerId: Int,
  itemAction: ItemListView<ChooserNavigationItem>,
  fragmentManagerProvider: FragmentNavigator.FragmentManagerProvider,
  targetedController: BaseController.ControllerPlacement
) : ChooserNavigationFactory(fragmentContainerId, itemAction, fragmentManagerProvider, targetedController) {

  override fun generateFragment(item: ChooserNavigationItem): Fragment {
    // There is no mode check, so even section or category items open this fragment.
    return ChooserConfigurableTargets.newInstance(item)
  }

}

/*
 * Shared base for the chooser navigators. Subclasses decide which fragment to build, while this
 * class fixes how each item's fragment tag is formed.
 */
package app.catalog.listing

import app.fields.switches.BaseController
import app.fields.switches.ItemListView
import app.navigation.FragmentNavigator

abstract class ChooserNavigationFactory(
  fragmentContainerId: Int,
  navigationItemAction: ItemListView<ChooserNavigationItem>,
  fragmentManagerProvider: FragmentNavigator.FragmentManagerProvider,
  targetedController: BaseController.ControllerPlacement,
) : FragmentNavigator<ChooserNavigationItem>(
  fragmentContainerId,
  navigationItemAction,
  fragmentManagerProvider,
  targetedController,
) {

  override fun getTag(item: ChooserNavigationItem): String {
    return StringBuilder("NavigationFragmentTag_").apply {
      append(item.displayMode.name)
      append("_")
      append(targetedController.name)
      append("_")
      append(item.getSectionIndex() ?: "nosection")
      append("_")
      append(item.getCategoryId())
    }.toString()
  }
}

/*
 * Stores an incoming configuration on the owner's data, builds the ordered datasheet tab items
 * from the server's tab list, then notifies every listener that the datasheet is ready. A tab of
 * an unhandled type adds no item and is reported to the activity as a warning.
 */
package app.catalog.controller

import app.adapters.tabs.TabItem
import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs.ServerTabs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Consumer

class ConfigurationConsumer<T : Configuration>(val owner: DatasheetControllerImpl) : Consumer<T> {

  override fun accept(t: T) {
    // Running position: each added TabItem takes the current value and then increments it, so
    // positions follow insertion order starting from 0.
    var current = 0

    owner.data.apply {
      configuration = t
      val config = configuration!!
      val furniture = config.furniture()
      val tabs = furniture.catalog().getFurnitureDescriptionTabs()
      if (tabs.contains(ServerTabs.ALBUM)) {
        // The album tab goes first
        tabs.remove(ServerTabs.ALBUM)
        // For example, [DETAILS, ALBUM] becomes [ALBUM, DETAILS].
        tabs.add(0, ServerTabs.ALBUM)
      }
      // A leading divider always takes position 0.
      views.add(TabItem(FurnitureDescTabs.DIVIDER, current++))
      if (owner.hasPhoto(furniture)) enablePresentation(true)
      for (type in tabs) {
        when (type) {
          ServerTabs.DETAILS -> views.add(TabItem(FurnitureDescTabs.DETAILS, current++))
          // Presentation adds no item; it only sets a flag, and only when the furniture has a
          // photo.
          ServerTabs.PRESENTATION -> if (owner.hasPhoto(furniture)) showPresentationTab = true
          // Adds extra details when there are any, a full description when a description is
          // present or the configuration has a collection, and always a closing divider.
          ServerTabs.MORE_DETAILS -> {
            if (furniture.detailsCount() > 0) {
              views.add(TabItem(FurnitureDescTabs.DETAILS_MORE, current++))
            }
            config.furniture().description().run {
              if (isPresent || config.hasCollection()) {
                views.add(TabItem(FurnitureDescTabs.FULL_DESC, current++))
              }
            }
            views.add(TabItem(FurnitureDescTabs.DIVIDER, current++))
          }
          ServerTabs.ALBUM -> {
            if (furniture.hasAlbum()) {
              views.add(TabItem(FurnitureDescTabs.ALBUM, current++))
              views.add(TabItem(FurnitureDescTabs.DIVIDER, current++))
            }
          }
          else -> {
            owner.activity.onError(
                ErrorFactory.warning(IllegalArgumentException("ServerTab not handled : " + type.name)).camera
            )
          }
        }
      }
    }

    owner.mListeners.listeners.forEach { it.onDatasheetReady() }
  }
}

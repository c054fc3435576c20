/*
 * Shows and hides a fullscreen album fragment over the visualization top container, finding it
 * again by a fixed tag. Clicks and hides do nothing while isReady is false, and prepare sets
 * ready. Pausing hides the fragment and disposes all subscriptions held in albumState.
 */
package app.catalog.controller

import app.cache.SubscriptionRegistry
import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbumFullscreen
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.server.Photo

class FullscreenAlbumPresenter(instanceKey: BaseController.ControllerPlacement) : BaseControllerImpl(instanceKey), ToolAlbumController {

  val albumState = SubscriptionRegistry()

  override fun onLabelClicked(photo: String, photoIndex: Int) {
    if (!isReady) return

    context().supportFragmentManager.beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .replace(
            R.id.fragment_visualization_top_container,
            ToolAlbumFullscreen.newInstance(instanceKey, photoIndex),
            "FurnitureAlbumFragmentTag"
        )
        .commit()
  }

  override fun onPause() {
    hideFullscreenAlbum()
    albumState.disposeAll()
  }

  /**
   * Returns true only when a tagged album fragment exists and its removal is committed, and false
   * when not ready or when none is shown.
   */
  fun hideFullscreenAlbum(): Boolean {
    if (!isReady) return false

    val fragmentManager = context().supportFragmentManager
    fragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag")?.let {
      // Removal allows state loss, which avoids the exception a plain commit throws once the
      // activity state has been saved.
      fragmentManager.beginTransaction()
          .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
          .remove(it)
          .commitAllowingStateLoss()
      return true
    } ?: return false
  }

  /**
   * Photos of the selected or single displayed item, or an empty list when none is present.
   */
  override val photos: List<Photo>
    get() = ServiceLocator.get<AppComponent>().displayedState.selectedOrSingle().orNull()
        ?.run { furniture().photos() } ?: emptyList()

  /** The album is usable once its view asks for it. */
  override fun prepare() {
    ready = true
  }
}

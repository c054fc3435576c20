/*
 * Rx error handler for furniture loading that clears the selection, hides the details panel and
 * reports the failure with the furniture's identifiers.
 */
package app.home.buttons

import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import catalog.logs.CameraError
import io.reactivex.functions.Consumer

class ErrorConsumer<T>(
  private val owner: HomeFragmentListeners
) : Consumer<T> {
  override fun accept(it: T) {
    HomeFragment.setFurniture(owner.owner, Optional.absent())
    val fragment = owner.owner
    fragment.suspended!!.onFurnitureSelected(fragment, null)
    owner.owner.withView { AnimateOnHideAction(it) }
    owner.owner.errorReporter().accept(
        CameraError.ErrorFactory.create(it as Throwable).run {
          addDetail("PhotoPOI : " + owner.furniture.id)
          addDetail("Furniture : " + owner.furniture.furnitureId)
          camera
        }
    )
  }
}

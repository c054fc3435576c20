/*
 * Rx success handler that stores the emitted value on the owning home fragment as the current
 * furniture, and a non-Furniture value fails the cast.
 */
package app.home.buttons

import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer

class FurnitureConsumer<T>(
  private val owner: HomeFragmentListeners
) : Consumer<T> {
  override fun accept(it: T) {
    HomeFragment.setFurniture(owner.owner, Optional.of(it as Furniture))
  }
}

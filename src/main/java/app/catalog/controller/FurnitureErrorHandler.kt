/*
 * Rx error consumer that converts each throwable with ErrorFactory and passes it to the base
 * controller's handleError.
 */
package app.catalog.controller

import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class FurnitureErrorHandler<in T : Throwable>(val owner: CartSyncTask) : Consumer<T> {

  override fun accept(t: T) {
    owner.parent.controller.baseController().handleError(ErrorFactory.create(t).camera)
  }
}

/*
 * Rx error consumer that passes each throwable to its owner's onError.
 */
package app.catalog.controller

import io.reactivex.functions.Consumer

class CartErrorConsumer<T : Throwable>(val owner: DatasheetControllerImpl) : Consumer<T> {

  override fun accept(t: T) {
    with(DatasheetControllerImpl) { owner.onError(t) }
  }
}

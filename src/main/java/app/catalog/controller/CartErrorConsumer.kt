package app.catalog.controller

import io.reactivex.functions.Consumer

class CartErrorConsumer<in T : Throwable>(val owner: FurnitureDetailsController) : Consumer<T> {

  override fun accept(t: T) {
    // Hands load failures to the controller's shared error handling.
    FurnitureDetailsController.onLoadError(owner, t)
  }
}

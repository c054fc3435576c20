/*
 * Rx error consumer that builds an ErrorFactory error from each throwable and reads its camera
 * value.
 */
package app.catalog.controller

import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Consumer

class ErrorLogger<T : Throwable> : Consumer<T> {
  override fun accept(t: T) {
    ErrorFactory.create(t).camera
  }

  companion object {
    val instance = ErrorLogger<Throwable>()
  }
}

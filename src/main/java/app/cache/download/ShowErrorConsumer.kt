/*
 * Passes each emitted error to the service's notifyError with the flag true.
 */
package app.cache.download

import io.reactivex.functions.Consumer

class ShowErrorConsumer(private val owner: StopTimingContext) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    owner.service.notifyError(error, true)
  }
}

package app.cache.download

import h1.c.h0.f

class ShowErrorConsumer(private val owner: StopTimingContext) : f<Throwable> {
  override fun accept(error: Throwable) {
    // The second argument to notifyCallbackError is always true on this error path.
    owner.service.notifyCallbackError(error, true)
  }
}

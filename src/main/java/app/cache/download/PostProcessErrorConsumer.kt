package app.cache.download

import app.cache.ErrorHandler
import h1.c.h0.f

class PostProcessErrorConsumer(private val owner: PostProcessContext) : f<Throwable> {
  override fun accept(error: Throwable) {
    // Errors classified as SILENCE are dropped; all others go to the app.
    val action = ErrorHandler.classify(error, false, -1)
    if (action.first != ErrorHandler.ErrorPolicy.SILENCE) {
      owner.service.sendErrorToApp(action.second)
    }
  }
}

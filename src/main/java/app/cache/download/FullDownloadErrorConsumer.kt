package app.cache.download

import app.cache.ErrorHandler
import h1.c.h0.f

class FullDownloadErrorConsumer(private val owner: FullDownloadContext) : f<Throwable> {
  override fun accept(error: Throwable) {
    // Classifies with true, unlike the refresh and post-process paths; SILENCE errors are not sent
    // to the app.
    val action = ErrorHandler.classify(error, true, -1)
    if (action.first != ErrorHandler.ErrorPolicy.SILENCE) {
      owner.service.sendErrorToApp(action.second)
    }
  }
}

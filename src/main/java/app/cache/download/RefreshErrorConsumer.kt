package app.cache.download

import app.cache.ErrorHandler
import io.reactivex.functions.Consumer

class RefreshErrorConsumer(private val owner: SplashRefreshContext) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    // Classifies with false and -1; errors with SILENCE policy are dropped, not sent to the app.
    val action = ErrorHandler.classify(error, false, -1)
    if (action.first != ErrorHandler.ErrorPolicy.SILENCE) {
      owner.service.sendErrorToApp(action.second)
    }
  }
}

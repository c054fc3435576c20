/*
 * Classifies a refresh error with RetryObservable, passing false, and forwards the second value
 * unless the action is SILENCE.
 */
package app.cache.download

import app.cache.RetryObservable
import io.reactivex.functions.Consumer

class RefreshErrorConsumer(private val owner: SplashRefreshContext) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    val action = RetryObservable.classify(error, false, -1)
    if (action.first != RetryObservable.RetryActions.SILENCE) {
      owner.service.sendErrorToApp(action.second)
    }
  }
}

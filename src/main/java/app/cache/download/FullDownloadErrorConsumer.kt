/*
 * Classifies the error with RetryObservable and sends the classification's second value to the app
 * unless its action is SILENCE.
 */
package app.cache.download

import app.cache.RetryObservable
import io.reactivex.functions.Consumer

class FullDownloadErrorConsumer(private val owner: FullDownloadContext) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    val action = RetryObservable.classify(error, true, -1)
    if (action.first != RetryObservable.RetryActions.SILENCE) {
      owner.service.sendErrorToApp(action.second)
    }
  }
}

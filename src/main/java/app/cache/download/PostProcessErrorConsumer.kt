/*
 * Classifies the error with RetryObservable, passing false, and sends the second value to the app
 * unless the action is SILENCE.
 */
package app.cache.download

import app.cache.RetryObservable
import io.reactivex.functions.Consumer

class PostProcessErrorConsumer(private val owner: PostProcessContext) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    val action = RetryObservable.classify(error, false, -1)
    if (action.first != RetryObservable.RetryActions.SILENCE) {
      owner.service.sendErrorToApp(action.second)
    }
  }
}

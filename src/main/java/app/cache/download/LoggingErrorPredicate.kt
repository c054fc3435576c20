package app.cache.download

import app.analytics.ServiceLocator
import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Predicate

// Logs the error and always accepts it
object LoggingErrorPredicate : Predicate<Throwable> {
  /**
   * Always returns true, so every error is logged and then accepted.
   */
  override fun test(error: Throwable): Boolean {
    ServiceLocator.logs().accept(ErrorFactory.create(error).camera)
    return true
  }
}

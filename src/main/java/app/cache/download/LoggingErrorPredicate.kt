package app.cache.download

import catalog.logs.CameraError.ErrorFactory
import io.reactivex.functions.Predicate

// Logs the error and always accepts it
object LoggingErrorPredicate : Predicate<Throwable> {
  /**
   * Always returns true, so every error is logged and then accepted.
   */
  override fun test(error: Throwable): Boolean {
    ErrorFactory.create(error).camera.report()
    return true
  }
}

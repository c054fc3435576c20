package app.cache.download

import catalog.logs.CameraError.ErrorFactory
import h1.c.h0.p

// Logs the error and always accepts it
object LoggingErrorPredicate : p<Throwable> {
  /**
   * Always returns true, so every error is logged and then accepted.
   */
  override fun test(error: Throwable): Boolean {
    ErrorFactory.create(error).logsCallback.log()
    return true
  }
}

/*
 * Stops the service's download, then pads the run to at least 700 ms after the owner's start time
 * before clearing isLoginOut.
 */
package app.cache.download

class DelayedStopRunnable(private val owner: StopTimingContext) : Runnable {
  override fun run() {
    owner.service.stopDownload(true)
    val elapsed = System.currentTimeMillis() - owner.startTime
    // Keep the operation running for at least this long
    val minimumDuration = 700L
    if (elapsed < minimumDuration) {
      try {
        // For example, 250 ms elapsed sleeps 450 ms.
        Thread.sleep(minimumDuration - elapsed)
      } catch (ignored: InterruptedException) {
      }
    }
    owner.service.isLoginOut = false
  }
}

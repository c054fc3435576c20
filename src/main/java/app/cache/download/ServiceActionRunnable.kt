/*
 * Notifies a registered callback that the cache was cleared; with no callback it does nothing, and
 * a RemoteException is ignored.
 */
package app.cache.download

import android.os.RemoteException
import io.reactivex.functions.Action

class ServiceActionRunnable(private val owner: StopTimingContext) : Action {
  override fun run() {
    val callback = owner.service.callback ?: return
    try {
      callback.onCacheCleared()
    } catch (ignored: RemoteException) {
    }
  }
}

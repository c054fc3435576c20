package app.cache.download

import android.os.RemoteException
import h1.c.h0.a

class ServiceActionRunnable(private val owner: StopTimingContext) : a {
  override fun run() {
    val callback = owner.service.callback ?: return
    try {
      // A RemoteException from the callback is swallowed and the action still completes normally.
      callback.onCacheCleared()
    } catch (ignored: RemoteException) {
    }
  }
}

/*
 * Logs each refreshed API name and pushes the emitted progress to the sync notification.
 */
package app.cache.download

import android.util.Log
import io.reactivex.functions.Consumer

class RefreshProgressConsumer(private val owner: SplashRefreshContext) : Consumer<Int> {
  override fun accept(progress: Int) {
    Log.d("CacheService", "Refreshed : ${owner.target.apiName}")
    owner.service.updateSyncNotification(false, progress)
  }
}

/*
 * Clears both post-processing flags, shows the emitted progress, then starts the file download in
 * the same mode.
 */
package app.cache.download

import android.util.Log
import io.reactivex.functions.Consumer

class PostProcessConsumer(private val owner: PostProcessContext) : Consumer<Int> {
  override fun accept(progress: Int) {
    owner.service.wasPostProcessing = false
    owner.service.isPostProcessing = false
    owner.service.updateSyncNotification(false, progress)
    Log.d("CacheService", "Post process finished")
    owner.service.startFileDownload(owner.downloadMode)
  }
}

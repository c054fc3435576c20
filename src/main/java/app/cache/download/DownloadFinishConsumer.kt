/*
 * Calls onDownloadFinished only when the emitted value is true, and ignores false.
 */
package app.cache.download

import io.reactivex.functions.Consumer

class DownloadFinishConsumer(private val owner: FullDownloadContext) : Consumer<Boolean> {
  override fun accept(success: Boolean) {
    if (success) owner.service.onDownloadFinished()
  }
}

package app.cache.download

import h1.c.h0.f

class DownloadFinishConsumer(private val owner: FullDownloadContext) : f<Boolean> {
  override fun accept(success: Boolean) {
    // A false result makes no restart.
    if (success) owner.service.restartAfterCallback()
  }
}

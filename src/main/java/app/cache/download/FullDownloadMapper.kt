package app.cache.download

import api.connexion.Api
import app.preferences2.AppPreferences
import h1.c.h0.n
import h1.c.z

class FullDownloadMapper(private val owner: FullDownloadCheckMapper) : n<Boolean, z<Boolean>> {
  override fun apply(fullDownload: Boolean): z<Boolean> {
    return if (fullDownload) {
        // The flag is cleared before the event is sent, so a failed send does not repeat it.
        AppPreferences.setBooleanAppParameter(owner.owner.service, "FULL_DOWNLOAD", false)
        // Send failures are logged and ignored, and the stream still yields true.
        Api.sendDownloadCompleteEvent().a(LoggingErrorPredicate).a(true)
    } else z.a(true)
  }
}

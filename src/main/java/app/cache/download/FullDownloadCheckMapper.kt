package app.cache.download

import app.preferences2.AppPreferences
import h1.c.h0.n
import h1.c.z

class FullDownloadCheckMapper(val owner: FullDownloadContext) : n<Boolean, z<Boolean>> {
  override fun apply(success: Boolean): z<Boolean> {
    // A failed step yields false without reading the FULL_DOWNLOAD flag.
    return if (!success) {
        z.a(false)
    } else z.a(AppPreferences.getBooleanAppParameter(owner.service, "FULL_DOWNLOAD")).a(
        FullDownloadMapper(this)
    )
  }
}

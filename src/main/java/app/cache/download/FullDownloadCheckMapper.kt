/*
 * On success, reads the FULL_DOWNLOAD preference and hands it to FullDownloadMapper. A false input
 * short-circuits to false.
 */
package app.cache.download

import app.preferences2.AppPreferences
import io.reactivex.functions.Function
import io.reactivex.Single

class FullDownloadCheckMapper(val owner: FullDownloadContext) : Function<Boolean, Single<Boolean>> {
  override fun apply(success: Boolean): Single<Boolean> {
    return if (!success) {
        Single.just(false)
    } else Single.just(AppPreferences.getBooleanAppParameter(owner.service, "FULL_DOWNLOAD")).flatMap(
        FullDownloadMapper(this)
    )
  }
}

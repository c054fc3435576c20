/*
 * When the flag is set, clears it before sending the completion event through Api. Errors from
 * that call are logged and swallowed, so both branches emit true.
 */
package app.cache.download

import api.connexion.Api
import app.preferences2.AppPreferences
import io.reactivex.functions.Function
import io.reactivex.Single

class FullDownloadMapper(private val owner: FullDownloadCheckMapper) : Function<Boolean, Single<Boolean>> {
  override fun apply(fullDownload: Boolean): Single<Boolean> {
    return if (fullDownload) {
        AppPreferences.setBooleanAppParameter(owner.owner.service, "FULL_DOWNLOAD", false)
        Api.sendDownloadCompleteEvent().onErrorComplete(LoggingErrorPredicate).toSingleDefault(true)
    } else Single.just(true)
  }
}

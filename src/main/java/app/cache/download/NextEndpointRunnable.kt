/*
 * Runs when one endpoint finishes: resets the error streak, then refreshes the next endpoint in
 * apisForInitialization. After the last endpoint, it instead marks the API download done, stamps
 * lastCacheUpdate and starts post-processing.
 */
package app.cache.download

import com.google.common.base.Optional
import app.api.plan.ApiCacheDownloader
import app.preferences2.AppPreferences
import io.reactivex.functions.Action
import java.util.Date

class NextEndpointRunnable(private val owner: SplashRefreshContext) : Action {
  override fun run() {
    owner.service.successiveErrorCount = 0
    val index = ApiCacheDownloader.apisForInitialization().indexOf(owner.target.endpoint)
    // An endpoint absent from the list gives index -1, so the first entry is refreshed next.
    if (index >= ApiCacheDownloader.apisForInitialization().size - 1) {
      // Last endpoint reached: finish the API download and start post-processing
      owner.service.isPreparingDownload = false
      owner.service.lastApi = Optional.absent()
      owner.service.hasFinishedApiDownload = true
      AppPreferences.lastCacheUpdate = Date()
      owner.service.startPostProcess(owner.downloadMode)
    } else {
      owner.service.refreshCache(
        owner.downloadMode,
        ApiCacheDownloader.infoOf(ApiCacheDownloader.apisForInitialization()[index + 1]),
        false
      )
    }
  }
}

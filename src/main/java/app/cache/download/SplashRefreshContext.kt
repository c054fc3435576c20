package app.cache.download

import app.api.plan.ApiPlan
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.services.CacheService

/**
 * The endpoint [target] that [service] is refreshing for [downloadMode], shared by the steps that
 * follow it.
 */
class SplashRefreshContext internal constructor(
  val service: CacheService,
  val downloadMode: SplashScreenActivity.SplashscreenDownloadMode,
  internal val target: ApiPlan
)

package app.cache.download

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.services.CacheService

/**
 * The post-processing run by [service] for [downloadMode], shared by the steps that follow it.
 */
class PostProcessContext(
  val service: CacheService,
  val downloadMode: SplashScreenActivity.SplashscreenDownloadMode
)

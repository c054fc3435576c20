/*
 * Suspends for 6000 ms (1000 × 6), then reports an IllegalStateException through onDeepLinkReady
 * if the manager's isDeepLinkReady is still false; cancelling the calling coroutine during the
 * delay skips the check.
 */
package app.ui.util

import com.talrerel.osmose.android.util.AppOpeningManager
import kotlinx.coroutines.delay

public class DeepLinkTimeout constructor(public val listener: AppOpeningManager.DeepLinkListener) {

    public suspend fun run() {
        delay(timeMillis = 1000L /* ms */ * 6)
        if (!this.listener.manager.isDeepLinkReady) {
            AppOpeningManager.onDeepLinkReady(
                this.listener.manager,
                null,
                IllegalStateException("No deep link received before timeout.")
            )
        }
    }
}

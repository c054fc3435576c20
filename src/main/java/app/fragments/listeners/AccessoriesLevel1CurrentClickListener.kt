package app.fragments.listeners

import android.view.View
import app.analytics.AnalyticsHub
import app.events.analytics.AnalyticsEvent
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment

/**
 * Records the level-1 current-accessories screenshot analytics event. The click view is ignored,
 * and withViewSafe gates the tracking.
 */
class AccessoriesLevel1CurrentClickListener(val fragment: ScreenshotatorFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.withViewSafe { AnalyticsHub.instance.tracker().track(AnalyticsEvent.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT) }
    }
}

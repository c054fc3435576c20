package app.distribution

import app.activities.base.BaseActivity

/**
 * Store update helper of the main screens: started when a screen starts, released when it stops.
 */
interface DistributionHelper {
    fun onAppCreated(activity: BaseActivity)

    fun beforeAppStopped()
}

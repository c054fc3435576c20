/*
 * Contract for receiving activity creation, pause, stop and error events and splash screen
 * creation and results, while exposing whether the app is finishing or loading.
 */
package app.ui.contracts

import android.app.Activity
import android.content.Intent
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity

interface ActivityCallbacks {

    /* Activity-specific */
    fun onActivityCreated(activity: Activity)

    fun onActivityError(activity: Activity, error: Throwable, finishActivity: Boolean)

    /* Splashscreen - specific */
    fun onSplashCreated(activity: SplashScreenActivity)

    /**
     * The data parameter is non-null, so callers must pass an Intent even when the result carries
     * no data.
     */
    fun onSplashResult(activity: SplashScreenActivity, requestCode: Int, resultCode: Int, data: Intent)

    val isFinishing: Boolean
    val isLoading: Boolean

    fun onActivityPaused(activity: Activity)
    fun onActivityStopped(activity: Activity)
}

/*
 * Forwards each splash-screen camera error event received as a logs callback to the activity's
 * handleError.
 */
package app.splashscreen

import catalog.logs.CameraError
import catalog.logs.LogsCallback
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity

class SplashScreenCallback(
    val activity: SplashScreenActivity
) : LogsCallback {
    override fun accept(error: CameraError.SplashScreenEvent) {
        activity.handleError(error)
    }
}

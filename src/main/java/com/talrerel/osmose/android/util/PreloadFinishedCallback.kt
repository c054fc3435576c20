/*
 * Ends the splash screen after the startup preload. An error is shown as a toast and closes the
 * activity. Otherwise a start event is sent and the app opens with a fade.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import app.analytics.Analytics
import app.analytics.Analytics2
import com.talrerel.osmose.android.TalrerelApplication

/**
 * Opens the app once the startup preload has ended; an error of the preload stops the opening.
 */
object PreloadFinishedCallback : (Activity, Throwable?) -> Unit {
    override fun invoke(activity: Activity, error: Throwable?) {
        if (error != null) {
            activity.runOnUiThread(ActiveCallError(activity, error))
            activity.finish()
            return
        }
        Analytics.sendBasicEvent(Analytics2.EventActions.START)
        AppOpeningManager.openAppFromSplashscreen(activity)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // The splash activity is finished only when the application helpers report no activity
        // callbacks.
        if (!TalrerelApplication.helpers.hasActivityCallbacks()) {
            activity.finish()
        }
    }
}

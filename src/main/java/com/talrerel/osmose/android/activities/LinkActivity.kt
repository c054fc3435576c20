/*
 * Receives an opened link and hands it to AppOpeningManager, which is attached on create and
 * detached on destroy. The cache is checked against the splash's download mode, or against a
 * forced update when the splash has none. If the cached data is usable, the manager goes on at
 * once; otherwise the splash screen starts and this activity finishes. Camera permission results
 * pass through PermissionManager, and a grant lets the manager continue. Launcher builds the VIEW
 * intent for a link, and prepareIntent gives screens opened from here a task of their own.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.database.DataManager
import app.permission.camera.PermissionManager
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * Entry point of the links opened from outside the app (Branch links) and of the links read from
 * QR codes. [AppOpeningManager] reads the link from this activity's intent and opens what it
 * points to; without usable data the splash downloads it first.
 */
class LinkActivity : AppCompatActivity() {

    private val appOpeningManager = AppOpeningManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)

        val downloadMode = SplashScreenActivity.launchMode ?: SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE
        // Attached before the cache check, so the manager already has this activity when
        // onCacheReady runs.
        appOpeningManager.attach(this, AppOpeningManager.Origin.DEEP_LINK)
        if (DataManager.cachedDataStatus().statusFor(downloadMode.downloadMode, true).isUsable) {
            appOpeningManager.onCacheReady()
        } else {
            // The link received is kept by the opening manager and opened after the download
            SplashScreenActivity.start(this)
            // Finishing removes this activity, so back from the splash does not return to it.
            finish()
        }
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, so the manager lets go of the activity while it is
        // still alive.
        appOpeningManager.detach()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The camera asked for by the opening manager: once allowed, the opening goes on
        val handled = PermissionManager.onRequestPermissionsResult(this, requestCode, grantResults) { granted, _ ->
            if (granted) appOpeningManager.onPermissionReady()
        }
        // Only results that PermissionManager does not take go to the base class.
        if (!handled) super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Starts [LinkActivity] on a link.
     */
    class Launcher {
        fun start(context: Context, link: String) {
            val intent = Intent(context, LinkActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(link)
            // A context that is not an activity has no task to start into, so the new activity
            // needs NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    companion object {
        @JvmField
        val launcher = Launcher()

        /**
         * Prepares [intent], the screen that a link opens: when the current activity is this one,
         * started from outside the app, the screen starts a task of its own.
         */
        fun prepareIntent(activity: Activity, intent: Intent) {
            if (activity is LinkActivity) {
                // NEW_TASK with CLEAR_TASK starts the screen in a fresh task, so back from it does
                // not return to this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }

        /**
         * Prepares the home [intent] opened by [activity] (see [prepareIntent]).
         */
        fun launch(activity: Activity, intent: Intent) {
            // This only prepares the intent; the caller still starts it.
            prepareIntent(activity, intent)
        }
    }
}

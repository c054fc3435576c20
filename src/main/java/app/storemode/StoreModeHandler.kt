package app.storemode

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.TypedValue
import android.view.WindowManager
import app.preferences.CustomAppPreferences
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.core.model.application.Model
import java.lang.ref.WeakReference
import java.util.Calendar

/** Handles store mode behavior for apps. */
class StoreModeHandler {

    /** Cancels pending store mode restarts. */
    fun cancelRestart() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Reads the store mode setting and the restart delay, removes any pending restart
     * and, within store hours, keeps the screen on and schedules a new restart.
     */
    fun refreshForActivity(activity: Activity) {
        val isStoreModeEnabled = Model.controller().isStoreModeEnabled()
        val hasChanged = isStoreModeEnabled != storeModeEnabled
        storeModeEnabled = isStoreModeEnabled
        // The resource value is in minutes; 5 gives 300,000 ms. The multiplication is in Long, so
        // large values do not overflow Int.
        restartDelayMillis = (
            activity
            .resources
            .getInteger(R.integer.store_mode_minutes_before_restart)
            ) * 60_000L
        InactivityRunnable.setActivity(activity)

        // When store mode stays off and unchanged, nothing is queued, so removal is skipped.
        if (isStoreModeEnabled || hasChanged) {
            // A change of setting must drop a restart queued under the old setting, even when
            // store mode is now off.
            handler.removeCallbacksAndMessages(null)
        }

        if (isStoreModeEnabled && isWithinStoreHours(activity)) {
            setKeepScreenOn(activity, true)
            handler.postDelayed(restartRunnable, restartDelayMillis)
        }
    }

    /** When activity is paused we keep screen on for store hours only. */
    fun onActivityPaused(activity: Activity) {
        activityPaused = true
        if (!isWithinStoreHours(activity)) {
            // Inside store hours the keep-screen-on flag is left as it is while paused.
            setKeepScreenOn(activity, false)
        }
    }

    /** When activity resumes it is no longer paused; screen is kept on for store hours only. */
    fun onActivityResumed(activity: Activity) {
        activityPaused = false
        if (!isWithinStoreHours(activity)) {
            setKeepScreenOn(activity, false)
        }
    }

    /**
     * Remove any pending restart, since user performed an action,
     * and wait [restartDelayMillis] ms again before restarting.
     */
    fun onUserInteraction() {
        if (storeModeEnabled) {
            // Removing before posting keeps a single pending restart, so each interaction restarts
            // the full delay instead of adding another.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(
                restartRunnable,
                restartDelayMillis
            )
        }
    }

    /**
     * Runs after inactivity: outside store hours it only stops keeping the screen on,
     * otherwise, unless the activity is paused, it closes the app or hands it to [AppOpeningManager].
     */
    class InactivityRunnable : Runnable {
        override fun run() {
            val activity = activityRef?.get()
            when {
                // Outside store hours the runnable only releases the screen and does not queue
                // another restart.
                activity != null && !isWithinStoreHours(activity) -> {
                    setKeepScreenOn(activity, false)
                }
                // A paused activity is never restarted or closed; the next user interaction or
                // refresh queues a new restart.
                activityPaused -> Unit
                activity != null -> {
                    // The idle restart flag is set before closing or reopening, so it is stored
                    // whichever path runs.
                    CustomAppPreferences.setIdleRestart(activity, true)
                    val storeMode = getStoreMode(activity)
                    if (storeMode.killOnInactivity) {
                        closeApp(activity)
                    } else {
                        AppOpeningManager.openAppFromSplashscreen(activity)
                    }
                }
            }
        }

        companion object {
            /**
             * Holds the last activity given to refreshForActivity; run does nothing once it has
             * been collected.
             */
            private var activityRef: WeakReference<Activity>? = null

            /** Set [activityRef] from activity, in [weak reference][WeakReference] to avoid leaks. */
            fun setActivity(activity: Activity) {
                activityRef = WeakReference(activity)
            }
        }
    }

    companion object {
        /** Whether store mode is enabled. */
        var storeModeEnabled = false

        /** [Runnable] run after inactivity. */
        val restartRunnable: InactivityRunnable = InactivityRunnable()

        /**
         * One handler for the whole process: removing its callbacks cancels every pending restart,
         * whichever activity queued it.
         */
        private val handler: Handler = Handler()

        /** Whether the current [Activity] is paused. */
        var activityPaused: Boolean = false

        private var restartDelayMillis = 0L

        /** Store mode read from resources, cached after the first lookup. */
        private var cachedStoreMode: StoreMode? = null

        /** Get current store mode, read from resources on first call. */
        fun getStoreMode(context: Context): StoreMode = cachedStoreMode ?: getStoremodeFromContext(
            context = context
        ).also { cachedStoreMode = it }

        private fun getStoremodeFromContext(
            context: Context
        ): StoreMode {
            val value = TypedValue()
            context.resources.getValue(R.id.store_mode_value, value, true)
            // Any resource id other than the two known ones, including an unset value, falls back
            // to NONE.
            return when (value.resourceId) {
                R.id.store_mode_default -> StoreMode.DEFAULT
                R.id.store_mode_cax -> StoreMode.CAX
                else -> StoreMode.NONE
            }
        }

        /** Whether the store is opened or not. */
        private fun isWithinStoreHours(context: Context): Boolean {
            val storeMode = getStoreMode(context = context)
            // Modes without store hours, such as CAX and NONE, count as always open.
            if (!storeMode.usesStoreModeHours) {
                return true
            } else {
                // Store hours: from 9:00 until the end of the 20th hour
                val currentHour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
                // Both ends are inclusive, so 20:59 still counts as open and 21:00 does not.
                return 9 <= currentHour && 20 >= currentHour
            }
        }

        /**
         * Adds FLAG_KEEP_SCREEN_ON when isStatusLight is true, clears it otherwise.
         */
        fun setKeepScreenOn(activity: Activity, isStatusLight: Boolean) {
            if (isStatusLight) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        /** Closes the app by finishing this activity and those below it with the same affinity. */
        fun closeApp(activity: Activity) {
            activity.finishAffinity()
        }
    }
}

/*
 * Reads and writes named app parameters through AppPreferences, each with a fixed string key, and
 * keeps no state of its own, so every getter reads again on each call. Setters that take a
 * nullable value remove the key on null. Enabling store mode builds on the bulk screen setter, so
 * it overwrites all six screen flags before turning the video one back on.
 */
package app.preferences

import android.content.Context
import catalog.logs.CameraError.ErrorFactory
import app.preferences2.AppParameterSource
import app.preferences2.AppPreferences
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class CustomAppPreferences : AppParameterSource {
    companion object {
        // Keys of the main screen settings
        val screenIds = listOf(
                "CATALOG_SCREEN_CATEGORY_ID",
                "CATALOG_SCREEN_FURNITURES_ID",
                "CONFIGURATOR_SCREEN_ID",
                "FURNITURE_SCREEN_VISUALIZE_ID",
                "HOME_SCREEN_CATALOG_ID",
                "HOME_SCREEN_VIDEO_ID"
        )

        /**
         * True as soon as one key in screenIds reads true through isScreenHidden; the remaining
         * keys are then not read.
         */
        fun anyScreenHidden(context: Context) =
                screenIds.any { screenId -> isScreenHidden(context, screenId) }

        fun isScreenHidden(context: Context, screenId: String): Boolean =
                AppPreferences.getBooleanAppParameter(context, screenId)

        /**
         * Writes the same value to all six keys, overwriting any flag set earlier by hideScreen.
         */
        fun setMainScreensEnabled(context: Context, enabled: Boolean) {
            for (screenId in screenIds) {
                AppPreferences.setBooleanAppParameter(context, screenId, enabled)
            }
        }

        fun hideScreen(context: Context, screenId: String) {
            AppPreferences.setBooleanAppParameter(context, screenId, false)
        }

        fun isBigLoadingClosed(context: Context): Boolean =
                AppPreferences.getBooleanAppParameter(context, "CLOSE_BIG_LOADING")

        fun getVisualizationMode(context: Context): Mode3d {
            val mode = Mode3d.fromValue(
                    AppPreferences.getStringAppParameter(context, "VISUALIZATION_MODE"))
            // Example: with available modes [A, B] and stored mode C, the result is A; a stored B
            // stays B. If the list is empty, the parsed stored mode is returned unchecked.
            val availableVisualizationModes = AppPreferences.getAvailableVisualizationModes(context)
            // Fall back to the first available mode when the stored one is not available
            return if (availableVisualizationModes.isNotEmpty() && !availableVisualizationModes.contains(mode))
                availableVisualizationModes[0]
            else
                mode
        }

        /**
         * Null removes the stored mode (after a download, or at logout).
         */
        fun setVisualizationMode(context: Context, mode: Mode3d?) {
            // Removal passes only the key, without the Context.
            if (mode != null)
                AppPreferences.setStringAppParameter(context, "VISUALIZATION_MODE", mode.serverValue())
            else
                AppPreferences.removeAppParameter("VISUALIZATION_MODE")
        }

        /** Marks that the app was restarted after the store mode inactivity delay. */
        fun setIdleRestart(context: Context, idleRestart: Boolean) =
                AppPreferences.setBooleanAppParameter(context, "IDLE_RESTART", idleRestart)

        fun setBigLoadingClosed(context: Context, closed: Boolean) =
                AppPreferences.setBooleanAppParameter(context, "CLOSE_BIG_LOADING", closed)

        fun setDownloadMode(context: Context, downloadMode: SplashScreenActivity.SplashscreenDownloadMode?) {
            if (downloadMode != null)
                AppPreferences.setStringAppParameter(context, "DOWNLOAD_MODE_ID", downloadMode.name)
            else
                AppPreferences.removeAppParameter("DOWNLOAD_MODE_ID")

        }

        fun getDownloadMode(context: Context): SplashScreenActivity.SplashscreenDownloadMode? {
            val modeString = AppPreferences.getStringAppParameter(context, "DOWNLOAD_MODE_ID")
            var mode: SplashScreenActivity.SplashscreenDownloadMode?
            try {
                mode = SplashScreenActivity.SplashscreenDownloadMode.valueOf(modeString)
            } catch (e: Exception) {
                // Any exception from valueOf is wrapped, reported through the error's camera and
                // turned into a null result instead of propagating.
                val error = ErrorFactory.create(IllegalArgumentException("This should not happen too often (only after app reinstal during paused download)", e))
                error.camera.report()
                mode = null
            }
            return mode
        }

        /**
         * The store flag is written whatever its value; screen flags change only when it is true
         * and stay as they were when it is false.
         */
        fun setStoreMode(context: Context, isStore: Boolean) {
            AppPreferences.setBooleanAppParameter(context, "STORE_MODE", isStore)
            if (isStore) {
                setMainScreensEnabled(context, false)
                // Must come after setMainScreensEnabled(false), which would otherwise clear the
                // video flag again.
                AppPreferences.setBooleanAppParameter(context, "HOME_SCREEN_VIDEO_ID", true)
            }
        }

        fun getFilterOrder(context: Context): Int =
                AppPreferences.getIntAppParameter(context, "FILTER_ORDER")
        fun setFilterOrder(context: Context, order: Int) =
                AppPreferences.setIntAppParameter(context, "FILTER_ORDER", order)
        /**
         * The value is stored as a Float, so precision is lost: 0.1 written via setDoubleSetting
         * reads back as 0.10000000149011612.
         */
        fun getDoubleSetting(context: Context, settingKey: String): Double =
                AppPreferences.getFloatAppParameter(context, settingKey).toDouble()
        fun setDoubleSetting(context: Context, value: Double, settingKey: String) =
                AppPreferences.setFloatAppParameter(context, settingKey, value.toFloat())
    }
}

/*
 * Controller for the settings screen. It gives the screen's views the host activity and its string
 * arrays, and holds the click listeners for the update, full download, log out and store mode
 * password dialogs. As a TextFilter, matchesText tests typed text against the stored password, and
 * applyFilter, given a DialogTag, switches store mode on only for PASSWORD_STORE_MODE. In the
 * first three dialogs only the positive button acts. In the password dialog, every other button
 * turns store mode off through setStoreMode. Dialog tags are passed through key with a shared
 * "SettingsControllerDialog-" prefix.
 */
package app.catalog.controller

import android.content.DialogInterface
import androidx.annotation.ArrayRes
import androidx.appcompat.app.AlertDialog
import app.activities.base.BaseActivity
import app.analytics.ConfiguratorSettings
import app.fields.switches.BaseController
import app.fields.switches.SettingsController
import app.preferences.CustomAppPreferences
import app.preferences2.AppPreferences
import app.ui.listeners.TextFilter
import com.google.common.base.Strings
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode

/**
 * Backs the settings screen: its views' listeners read and write the preferences through it, and
 * the dialogs it shows (update, download of all the data, log out) send the user back to the
 * splash screen once confirmed. Store mode is switched on with the password of the login.
 */
class SettingsControllerImpl(instanceKey: BaseController.ControllerPlacement) :
    BaseControllerImpl(instanceKey), SettingsController, TextFilter {

    /** Told of the settings sections shown; null when no screen listens. */
    @JvmField
    var settingsListener: SettingsController.SettingsListener? = null

    /** The log out confirmation: a confirmed log out forgets the login and reopens the splash. */
    val dialogListener: (DialogInterface, Int) -> Unit = { _, which ->
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // The login is cleared before the splash starts, so the two steps must keep this
            // order.
            AppPreferences.resetLoginInformation()
            SplashScreenActivity.start(activity)
        }
    }

    /** The update confirmation: the splash downloads what changed. */
    val updateDialogListener: (DialogInterface, Int) -> Unit = { _, which ->
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // FORCE_UPDATE selects the splash's download mode; negative or neutral buttons leave
            // the app where it is.
            SplashScreenActivity.launch(SplashscreenDownloadMode.FORCE_UPDATE, activity)
        }
    }

    /** The offline mode confirmation: the splash downloads all the data. */
    val downloadAllDialogListener: (DialogInterface, Int) -> Unit = { _, which ->
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Same flow as the update dialog, except that OFFLINE_MODE is passed as the download
            // mode.
            SplashScreenActivity.launch(SplashscreenDownloadMode.OFFLINE_MODE, activity)
        }
    }

    /** The store mode password dialog: unless the password switched it on, store mode stays off. */
    val passwordStoreModeDialogListener: (DialogInterface, Int) -> Unit = { _, which ->
        if (which != AlertDialog.BUTTON_POSITIVE) setStoreMode(false)
    }

    /** Stores the store mode; the inactivity restart follows it from now on. */
    fun setStoreMode(isStore: Boolean) {
        // Both outcomes of the password dialog end here: true from applyFilter after a match,
        // false from any other button.
        CustomAppPreferences.setStoreMode(activity, isStore)
        // The timer is refreshed for the current activity on every change, on and off alike.
        BaseActivity.inactivityTimer.refreshForActivity(activity)
    }

    /** The password typed is the login's (none stored and none typed match). */
    override fun matchesText(text: CharSequence?): Boolean =
        Strings.nullToEmpty(AppPreferences.password.orNull()) == Strings.nullToEmpty(text?.toString())

    /** The password matched for the dialog of [item]. */
    override fun applyFilter(item: Any) {
        // Tags other than PASSWORD_STORE_MODE, such as DOWNLOAD_ALL or UPDATE, pass through with
        // no effect.
        if (item == DialogTag.PASSWORD_STORE_MODE) setStoreMode(true)
    }

    /**
     * The property, activity() and getContext() all return the same inherited activity, under
     * three names.
     */
    val baseActivity: BaseActivity
        get() = activity

    fun activity(): BaseActivity = activity

    fun getContext(): BaseActivity = activity

    /**
     * Resolved through the current activity's resources on every call; nothing is cached.
     */
    fun getStringArray(@ArrayRes arrayId: Int): Array<String> = activity.resources.getStringArray(arrayId)

    /** The catalog lists are sorted by the filter order: they are shown again in the new order. */
    fun onFilterOrderChanged() {
        // Only the CATEGORY_CHILDREN part of the activity's content is refreshed, not the whole
        // screen.
        activity.refreshContent(ConfiguratorSettings.Refreshable.CATEGORY_CHILDREN)
    }

    /** Tags of the synchronization dialogs the settings show, one per controller placement. */
    enum class DialogTag {
        DOWNLOAD_ALL,
        PASSWORD_STORE_MODE,
        UPDATE;

        /**
         * Example: for UPDATE the string handed to key is "SettingsControllerDialog-UPDATE"; key
         * then qualifies it for this controller.
         */
        fun tag(controller: BaseControllerImpl): String = controller.key("SettingsControllerDialog-$name")
    }

    /** Tags of the account dialogs the settings show, one per controller placement. */
    enum class ShowDialogAction {
        LOGOUT;

        /**
         * Uses the same prefix as DialogTag, so LOGOUT gives "SettingsControllerDialog-LOGOUT".
         * Its name must stay distinct from DialogTag's names, or the two tags would be equal.
         */
        fun tag(controller: BaseControllerImpl): String = controller.key("SettingsControllerDialog-$name")
    }
}

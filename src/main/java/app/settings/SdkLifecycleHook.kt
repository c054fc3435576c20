/*
 * Releasing resources only clears the stored login information.
 */
package app.settings

import app.database.DatabaseApp
import app.preferences2.AppPreferences

open class SdkLifecycleHook : DatabaseApp {
    override fun releaseResources() {
        AppPreferences.resetLoginInformation()
    }
}

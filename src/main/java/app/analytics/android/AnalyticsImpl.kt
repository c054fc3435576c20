package app.analytics.android

import android.content.Context
import app.analytics.Analytics2
import app.core.lazy.SafeLazyWithArg
import app.preferences2.AppPreferences
import app.section.Section
import app.settings.NoOpEventListener
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import io.branch.referral.Branch

/**
 * Coordinates the analytics sources used by the app.
 */
internal class AnalyticsImpl private constructor(context: Context) : NoOpEventListener() {

    /**
     * Marker interface with no members; it only tags the implementations.
     */
    interface AnalyticsApi

    enum class AppPage(val analyticsKey: String) {
        CART("cart"),
        CATALOG("catalog"),
        CONFIGURATOR("configurator"),
        FAVORITE("favorite"),
        HOME("home"),
        PROJECTS("projects"),
        QRCODE("qrcode"),
        SETTINGS("settings"),
        SPLASHSCREEN("splashscreen")
    }

    /**
     * A single lazily created instance per process, built from the Context on first use.
     */
    companion object : SafeLazyWithArg<AnalyticsImpl, Context>(::AnalyticsImpl) {

        /**
         * Hook for page related tracking; currently does nothing.
         */
        fun trackPage(page: AppPage) {
        }

        /**
         * Track a shortcut selection event (a user interacts with one of the home page header icons)
         */
        fun trackShortcut(shortcut: HomePageShortcut) {
            // This creates the shared instance if it does not exist yet.
            instance.firebase.selectShortcut(shortcut)
        }

        /**
         * Enables or disables tracking according to the app resources and the user's preference.
         */
        fun configure(appContext: Context) {
            val appPreferences = AppPreferences
            val isTrackingEnabled = appPreferences.getBooleanAppParameter(appContext, "ANALYTICS_STATE")
            val trackingAllowed = appContext.resources.getBoolean(R.bool.is_analytics_enabled)
            // Tracking runs only when the build resource allows it and the user preference enables
            // it.
            val enable = trackingAllowed && isTrackingEnabled
            // Forward the tracking state to the other tracking SDK; disabling it resets its stored
            // session values. Branch only acts when its state actually changes, so repeated calls
            // do not reset its stored values again, and it persists the new state.
            Branch.getInstance().disableTracking(!enable)
            // Firebase is updated on every call, even when the other SDK's state did not change.
            instance.firebase.firebaseAnalytics.setAnalyticsCollectionEnabled(enable)
        }
    }

    var tracker: Section? = null
    val firebase = FirebaseAnalyticsImpl(context)

    override fun sendFirebaseEvent(eventData: Analytics2.FirebaseEventData) {
        firebase.sendFirebaseEvent(eventData)
    }

    override fun onUserIdChanged(userId: Optional<String>) {
        firebase.onUserIdChanged(userId)
    }

    override fun setUserProperty(name: String, value: String) {
        firebase.setUserProperty(name, value)
    }
}

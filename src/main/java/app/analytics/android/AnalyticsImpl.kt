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
import h1.a.b.b0
import h1.a.b.d_2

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
            // Forward the tracking state to the other tracking SDK; disabling it resets its stored session values
            val disableTracking = !enable
            val sdk = d_2.i()
            val trackingController = sdk.v
            val sdkContext = sdk.f_3
            // The other SDK is touched only when its state actually changes, so repeated calls do
            // not reset its stored values again.
            if (trackingController.a != disableTracking) {
                trackingController.a = disableTracking
                if (disableTracking) {
                    d_2.i().h.a()
                    val prefHelper = b0.a(sdkContext)
                    prefHelper.a()
                    prefHelper.c("bnc_session_id", "bnc_no_value")
                    prefHelper.c("bnc_link_click_id", "bnc_no_value")
                    prefHelper.c("bnc_link_click_identifier", "bnc_no_value")
                    prefHelper.c("bnc_app_link", "bnc_no_value")
                    prefHelper.c("bnc_install_referrer", "bnc_no_value")
                    prefHelper.c("bnc_google_play_install_referrer_extras", "bnc_no_value")
                    prefHelper.c("bnc_google_search_install_identifier", "bnc_no_value")
                    prefHelper.c("bnc_external_intent_uri", "bnc_no_value")
                    prefHelper.c("bnc_external_intent_extra", "bnc_no_value")
                    prefHelper.c("bnc_session_params", "bnc_no_value")
                    prefHelper.a("bnc_branch_strong_match_time", 0L)
                } else if (d_2.i() != null) {
                    val current = d_2.i()
                    current.a(current.a(null as d_2.c?), true)
                }
                // The new state is persisted so it survives a restart.
                b0.a(sdkContext).a("bnc_tracking_state", disableTracking)
            }
            val analytics = instance
            // Firebase is updated on every call, even when the other SDK's state did not change.
            analytics.firebase.firebaseAnalytics.setAnalyticsCollectionEnabled(enable)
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

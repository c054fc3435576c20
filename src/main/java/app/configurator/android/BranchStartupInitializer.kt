package app.configurator.android

import android.content.Context
import api.connexion.APIConnexion
import app.analytics.android.AnalyticsImpl
import app.settings.AndroidModelApp
import app.settings.ApiComponent
import app.settings.NoOpEventListener
import app.settings.SdkFactory
import app.settings.SdkFileImpl
import com.talrerel.osmose.android.maga.R
import io.branch.referral.Branch

/**
 * Provides the Android implementations of the SDK components and starts the Branch session.
 */
class BranchStartupInitializer(context: Context) : SdkFactory(context) {

    /**
     * Keeps the application context rather than the passed one, so no activity is held.
     */
    public val appContext: Context = context.applicationContext

    public override fun reset() {
        // Builds the shared Branch session once (its key read from the manifest meta-data, or from
        // the string resource of the same name) and follows the activities of the application;
        // the session itself is started by the app's deep link check when Branch is enabled
        Branch.expectDelayedSessionInitialization(true)
        Branch.setAPIUrl(this.appContext.getString(R.string.branch_api_url))
        Branch.getAutoInstance(this.appContext)
        // API setup runs on every reset, whether or not the session was already built.
        APIConnexion.init(this.appContext)
    }

    override fun markerlessSupport(): ApiComponent {
        return ConfiguratorController.getInstance(appContext)
    }

    override fun fileApp(): SdkFileImpl {
        return CacheStorage(appContext)
    }

    override fun modelApp(): AndroidModelApp {
        return AndroidTexts(appContext)
    }

    public override fun analytics(): NoOpEventListener {
        // create is called twice; the instance from the first call is the one returned.
        val jupiterAnalytics = AnalyticsImpl.create(appContext)
        AnalyticsImpl.create(appContext)
        return jupiterAnalytics
    }
}

package app.configurator.android

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import api.connexion.APIConnexion
import app.analytics.android.AnalyticsImpl
import app.settings.AndroidModelApp
import app.settings.ApiComponent
import app.settings.NoOpEventListener
import app.settings.SdkFactory
import app.settings.SdkFileImpl
import h1.a.b.b0
import h1.a.b.d_2
import h1.a.b.h
import h1.a.b.l

/**
 * Provides the Android implementations of the SDK components and starts the Branch session.
 */
class BranchStartupInitializer(context: Context) : SdkFactory(context) {

    /**
     * Keeps the application context rather than the passed one, so no activity is held.
     */
    public val appContext: Context = context.applicationContext

    public override fun reset() {
        val appContext = this.appContext
        d_2.z = true
        // Computed before the shared instance exists, so a test-mode switch is kept even after
        // debug detection runs.
        val switchedTestMode = !l.a(appContext)
        // The shared session is built only once; later resets skip straight to the preinstall
        // check.
        if (d_2.y_2 == null) {
            d_2.y_2 = d_2(appContext.applicationContext)
            val debugBuild = l.a(appContext)
            l.a = if (switchedTestMode) false else debugBuild
            var key: String?
            if (TextUtils.isEmpty(null)) {
                // Test builds read the test key name; the same name is used later for the string
                // resource lookup.
                val keyName = if (l.a) {
                    "io.branch.sdk.BranchKey.test"
                } else {
                    "io.branch.sdk.BranchKey"
                }
                key = null
                try {
                    // A missing package or meta-data leaves key null instead of throwing.
                    val e = appContext.packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                    if (e.metaData != null) {
                        key = e.metaData.getString(keyName)
                        try {
                            // In test mode, a missing test key falls back to the live key.
                            if (key == null && l.a) {
                                key = e.metaData.getString("io.branch.sdk.BranchKey")
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                } catch (ignored: Exception) {
                }
                // Fall back to a string resource named like the meta-data key
                if (TextUtils.isEmpty(key)) {
                    try {
                        val resources = appContext.resources
                        // An unknown resource name gives identifier 0, getString throws, and key
                        // keeps its previous value.
                        val identifier = resources.getIdentifier(keyName, "string", appContext.packageName)
                        key = resources.getString(identifier)
                    } catch (ignored: Exception) {
                    }
                }
            } else {
                key = null
            }
            val keyChanged: Boolean
            // With no key found, a placeholder is stored so the later steps still run.
            if (TextUtils.isEmpty(key)) {
                b0.j("Warning: Please enter your branch_key in your project\'s Manifest file!")
                keyChanged = d_2.y_2.d_4.h("bnc_no_value")
            } else {
                keyChanged = d_2.y_2.d_4.h(key)
            }
            // Cached state is cleared only when the stored key actually changed.
            if (keyChanged) {
                d_2.y_2.k_2.clear()
                d_2.y_2.h.a()
            }
            d_2.y_2.f_3 = appContext.applicationContext
            // Lifecycle registration needs an Application; any other context skips it.
            if (appContext is Application) {
                d_2.z = true
                d_2.y_2.a(appContext)
            }
        }
        val session = d_2.y_2
        if (session != null) {
            var preinstallNotificationPath: String? = null
            try {
                // SystemProperties is reached by reflection; any failure leaves the path null.
                val getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
                preinstallNotificationPath = getMethod.invoke(null, "io.branch.preinstall.apps.path") as String?
            } catch (ignored: Exception) {
            }
            if (!TextUtils.isEmpty(preinstallNotificationPath)) {
                // The preinstall file is handled on a separate thread so startup is not blocked.
                val thread = Thread(h(preinstallNotificationPath, session, appContext))
                thread.start()
            }
        }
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

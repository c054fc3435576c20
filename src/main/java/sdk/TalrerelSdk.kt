package sdk

import app.analytics.ServiceLocator

import android.content.Context
import app.analytics.Analytics
import app.analytics.AppProvider
import app.api.plan.ApiCacheDownloader
import app.core.lazy.SafeLazyWithArg
import app.preferences2.AppParameterSource
import app.preferences2.AppPreferences
import app.database.Database
import app.database2.CatalogCacheDatabase
import app.database2.DatabaseStorage
import app.settings.SdkFactory
import app.settings.SdkLifecycleHook
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.datalayer.utils.ConfigurationReader
import app.settings.ApiComponent
import sdk.prefs.PrefsHolder
import sdk.prefs.PreferenceEditor
import sdk.stub.NoOpSdkComponent
import sdk.toast.ToastPresenter
import sdk.toast.ToastPresenterHolder
import text.PreferenceHook
import text.PreferenceHookHolder

/**
 * Built only through the companion's createSdk, so every collaborator is bound to the application
 * context rather than an activity.
 */
class TalrerelSdk private constructor(context: Context, appImplementation: AppProvider) {
    val downloader: NoOpSdkComponent by lazy(SdkLazyInitializer.instance)

    init {
        // The custom hooks must be assigned on the companion before the first instance is created;
        // later assignments are not picked up here.
        PrefsHolder.editor = customDebug
        PreferenceHookHolder.setHook(customStrings)
        AppPreferences.init(context, customPreferences)
        ToastPresenterHolder.setPresenter(customMessages)
        ServiceLocator.register(appImplementation)
        // From here on the model reads the texts, the files and the settings of the application
        Model.init(appImplementation.modelApp(), appImplementation.fileApp(), appImplementation.markerlessSupport())
        // The configuration readers report their non-fatal errors to the application's log
        ConfigurationReader.errorHandler = { error -> ServiceLocator.get<ApiComponent>().logError(error, true) }
        Analytics.initialize(appImplementation.analytics())
        // Starts the services of the application (deep links, connection to the API)
        appImplementation.reset()
        Database.init(SdkLifecycleHook(), ApiCacheDownloader.instance())
        // Opens the catalog cache and the local storage databases, whose tables are made on creation
        CatalogCacheDatabase.initialize(context)
        DatabaseStorage.init(context)
    }

    /**
     * The companion provides the single lazily created instance, keyed by the first Context passed
     * in.
     */
    companion object : SafeLazyWithArg<TalrerelSdk, Context>({ context -> TalrerelSdk.createSdk(context) }) {
        var IS_DEBUG = false
        var customAppImplementation: AppProvider? = null
        var customDebug: PreferenceEditor? = null
        var customStrings: PreferenceHook? = null
        var customPreferences: AppParameterSource? = null
        var customMessages: ToastPresenter? = null

        internal fun createSdk(context: Context): TalrerelSdk {
            // Throws if the context has no application context.
            val applicationContext = context.applicationContext!!
            // Falls back to SdkFactory when no custom AppProvider was supplied.
            return TalrerelSdk(applicationContext, customAppImplementation ?: SdkFactory(applicationContext))
        }
    }
}

package com.talrerel.osmose.android

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.multidex.MultiDexApplication
import app.analytics.ServiceLocator
import app.analytics.android.AnalyticsImpl
import app.configurator.android.BranchStartupInitializer
import app.distribution.StoreDistribution
import app.preferences.AndroidAppPreferences
import app.preferences.PreferenceBridgeB
import app.preferences.PreferenceBridgeC
import app.preferences.PreferenceBridgeD
import app.preferences2.AppPreferences
import app.ui.contracts.ActivityCallbacks
import app.ui.util.DebugUtils
import catalog.logs.CameraError.ErrorFactory
import app.settings.ApiComponent
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.core.CrashlyticsCore
import com.crashlytics.android.ndk.CrashlyticsNdk
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import io.fabric.sdk.android.Fabric
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.lang.reflect.InvocationTargetException
import app.configuration.reference.switchmaps.QuoteGenerator
import sdk.TalrerelSdk

class TalrerelApplication : MultiDexApplication() {

	override fun onCreate() {
		super.onCreate()

		// Automatic tester
		if (resources.getBoolean(R.bool.has_automatic_tests)) {
			// The tester is loaded by reflection, so builds without that class keep running with
			// activityCallbacks set to null.
			try {
				// Redéfini la valeur du champ
				val className = "com.talrerel.osmose.android.testauto.AutomaticTester"
				activityCallbacks = Class.forName(className).getDeclaredConstructor().newInstance() as ActivityCallbacks

			} catch (exc: ClassNotFoundException) {
				exc.printStackTrace()
			} catch (exc: InstantiationException) {
				exc.printStackTrace()
			} catch (exc: IllegalAccessException) {
				exc.printStackTrace()
			} catch (exc: InvocationTargetException) {
				exc.printStackTrace()
			} catch (exc: NoSuchMethodException) {
				exc.printStackTrace()
			}

		}

		// This is set early so that Rx errors raised during the startup below are also routed to
		// the logger.
		RxJavaPlugins.setErrorHandler(RxErrorLogger)

		isDebugEnabled = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
		//Initialisateur de debug
		DebugUtils.initialize(this)

		// appId acts as a guard, so the SDK setup runs only once per process even if onCreate runs
		// again.
		if (appId == null) {
			appId = getString(R.string.application_id)

			TalrerelSdk.IS_DEBUG = false

			TalrerelSdk.customAppImplementation = BranchStartupInitializer(applicationContext)
			TalrerelSdk.customDebug = PreferenceBridgeB()
			TalrerelSdk.customMessages = PreferenceBridgeC()
			TalrerelSdk.customPreferences = AndroidAppPreferences()
			TalrerelSdk.customStrings = PreferenceBridgeD()

			// The custom implementations must all be registered before the SDK is created, which
			// reads them.
			TalrerelSdk.getInstance(applicationContext)
			// The configurator's core, made once; it registers itself in ServiceLocator.
			app.catalog.categories.AppComponent(applicationContext)
			// The quote generator registers itself as the service the senders reach.
			QuoteGenerator()
			// The cart service that the catalog, the project preparation and the sender look up.
			ServiceLocator.register(app.cart.recap.CartControllerImpl())

			// The download mode is read from ServiceLocator, so it has to come after createSdk.
			SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE.downloadMode = ApiComponent.getInstance().getDefaultDownloadMode()
			StoreDistribution().attach(this)
		}

		// Crash reporting is set up last and runs on every onCreate; the initialized flag prevents
		// a second Fabric.with.
		refreshCrashReporting(applicationContext)
	}

	/**
	 * Logger des erreurs ocassionnées lors du déroulé Rx.
	 */
	private object RxErrorLogger : Consumer<Throwable> {
		override fun accept(throwable: Throwable) {
			// UndeliverableException only wraps the real error, so the logger unwraps it first.
			val cause = if (throwable is UndeliverableException) throwable.cause else throwable
			// Interruptions are usually caused by cancellation, so they are not logged as errors.
			if (cause !is InterruptedException) ErrorFactory.create(cause).camera.log()
		}
	}

	/**
	 * Singleton regroupant les methodes et objets utiles pour l'application.
	 */
	companion object helpers {

		/**
		 * Retourne l'identifiant de l'application (R.string.application_id).
		 */
		fun applicationId(): String = TalrerelApplication.appId!!

		/**
		 * True when the application is built debuggable.
		 */
		var isDebugEnabled = false
			private set

		/**
		 * Renvoie true si l'application est une app de modeleur. Cette valeur est définie à partir
		 * du booleen R.bool.is_modeleur_app, ou de ModelConfiguration.isScreenshotGenerator.
		 *
		 * @param context Contexte.
		 * @return True si la version de l'app est une version modeleur.
		 */
		fun isModeleurApp(context: Context): Boolean {
			// The screenshot generator flag takes priority over the resource value.
			return ModelConfiguration.isScreenshotGenerator || context.resources.getBoolean(R.bool.is_modeleur_app)
		}

		/**
		 * Renvoie true si l'application ne propose que la visualisation (R.bool.is_viewer_only_app).
		 */
		fun isViewerOnly(context: Context): Boolean {
			return context.resources.getBoolean(R.bool.is_viewer_only_app)
		}

		/**
		 * Indique si un automatic tester a été chargé.
		 *
		 * @return True si un automatic tester est référencé dans le projet
		 */
		fun hasActivityCallbacks(): Boolean {
			return activityCallbacks != null
		}

		val isAutomaticTesting: Boolean
			get() = hasActivityCallbacks()

		/**
		 * Initialise l'outils d'analytics tierce.
		 *
		 * @param context Contexte.
		 */
		fun refreshAnalytics(context: Context) {
			val appContext = context.applicationContext

			AnalyticsImpl.configure(appContext)
		}

		/**
		 * Indique si le reporting des crashs de l'application est possible ou pas.
		 *
		 * @return Indique l'état du reporting de crashs.
		 * @see TalrerelApplication.crashReportingEnabled
		 */
		val isCrashReportingEnabled: Boolean
			get() = TalrerelApplication.crashReportingEnabled

		/**
		 * Méthode initialisant la persistance de crash report de l'application.
		 *
		 * @param context Contexte.
		 */
		fun refreshCrashReporting(context: Context) {
			val appContext = context.applicationContext
			val appPreferences = AppPreferences
			// The enabled flag is reread on every call, but Fabric is only started the first time
			// it is true.
			crashReportingEnabled = appPreferences.getBooleanAppParameter(appContext, "CRASH_REPORTING_STATE")

			if (crashReportingEnabled && !crashReportingInitialized) {

				val builder = CrashlyticsCore.Builder()
				val core = builder.build()
				Fabric.with(appContext, Crashlytics.Builder().core(core).build(), CrashlyticsNdk(), Answers())

				Crashlytics.setString("Autres infos", "D'autres infos peuvent être disponible dans les logs (à droite)")

				TalrerelApplication.crashReportingInitialized = true
			}
		}

		/**
		 * Retourne le ActivityCallbacks à utiliser pour les tests automatique
		 * si R.bool.has_automatic_tests est vrai, sinon retourne null
		 */
		var activityCallbacks: ActivityCallbacks? = null
			private set
		private var appId: String? = null
		private var crashReportingInitialized = false
		private var crashReportingEnabled: Boolean = false
	}
}

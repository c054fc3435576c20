/*
 * Mixes abstract platform hooks, which subclasses implement, with a few final helpers built on
 * them. display and showError forward to displayInformativeMessage, formView to getQuoteStyle,
 * isCameraEnabled to getDefault3dMode, and all three scheduler getters to the main thread.
 * Construction registers the instance in the base initializer, before any subclass property is
 * assigned. So a lookup through getInstance during a subclass constructor finds an object whose
 * own fields are not yet set. The companion keeps one activity reference shared by every instance.
 */
package app.settings

import android.app.Activity
import android.content.Context
import app.analytics.ConfiguratorSettings.FeatureFlag
import app.analytics.ConfiguratorSettings.NumericParam
import app.analytics.ConfiguratorSettings.Refreshable
import app.analytics.ServiceLocator
import app.configuration.DataRequirement
import app.analytics.ConfiguratorSettings.ToolMode
import app.configuration.reference.switchmaps.ReferenceStyles
import app.configurator.actions.Dialogs
import app.function.Action
import app.scene.poi.PoiSettings
import app.sensors.SensorProvider
import app.sensors.SensorSink
import catalog.logs.CameraError
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigDecimal
import sdk.helpers.ResourceProvider

/**
 * The application's side of the configurator: what the shared code asks of the platform (refreshing
 * screens, showing messages and errors, its default mode). The Android implementation is
 * [app.configurator.android.ConfiguratorController]. An instance registers itself in
 * [ServiceLocator] when created, so callers reach the current one by type. It is also the
 * controller the model asks ([Model.init]).
 */
abstract class ApiComponent(context: Context) : Model.Controller {

    init {
        ServiceLocator.register(this)
        // The context is used only here, to build the ResourceProvider; the class keeps no field
        // for it.
        ServiceLocator.register(ResourceProvider(context))
    }

    abstract fun isReady(): Boolean

    /**
     * The vararg accepts any number of elements, including none, and the subclass decides how to
     * handle them.
     */
    abstract fun refresh(vararg elements: Refreshable)

    abstract fun onError(event: CameraError)

    abstract fun displayInformativeMessage(message: String, showLonger: Boolean)

    /**
     * Also decides isCameraEnabled, which calls it on every call.
     */
    abstract fun getDefault3dMode(): Mode3d

    /** The value of a feature flag of this application. */
    abstract fun booleanPreference(preference: FeatureFlag): Boolean

    /** The value of a numeric setting of this application. */
    abstract fun numberPreference(preference: NumericParam): BigDecimal

    /** The data the app downloads when the user has not asked for everything. */
    abstract fun getDefaultDownloadMode(): DataRequirement

    abstract fun getQuoteStyle(): ReferenceStyles.QuoteStyle

    /** The form the quotes take: [getQuoteStyle] under its callers' name. */
    fun formView(): ReferenceStyles.QuoteStyle = getQuoteStyle()

    abstract fun getConfigurationDisplay(): PoiSettings

    abstract fun getModularConfigurationDisplay(): PoiSettings

    abstract fun is3DLoaded(): Boolean

    abstract fun launchConfigurator()

    abstract fun colorPreference(preference: ToolMode): Color

    /** Fills the three rectangles with the parts of the screen the 3D view may use. */
    abstract fun fillAvailableViewPort(
            availableViewPortWhenNoSpecificUI: Rectangle,
            availableViewPortWhenPOICOpened: Rectangle,
            availableViewPortWhenPOIIOpened: Rectangle,
    )

    abstract fun openUrl(url: String): Boolean

    abstract fun storePixmap(pixmap: Pixmap, parent: File, name: String, requiresFlip: Boolean): File

    abstract fun storeScreenshot(pixmap: Pixmap, screenshotsFolder: Optional<String>, name: String, requiresFlip: Boolean): File

    /** Logs the error; it is printed only when asked. */
    open fun logError(throwable: Throwable, printToConsole: Boolean) {
        // The base version does nothing else, so with a false flag it has no effect unless a
        // subclass overrides it.
        if (printToConsole) {
            throwable.printStackTrace()
        }
    }

    abstract fun addLogForNextCrash(linesToLog: List<String>)

    /**
     * onDismissAction is a Guava Optional, so "no dismiss action" is passed as Optional.absent(),
     * not as null.
     */
    abstract fun displayDialog(dialogType: Dialogs.DialogType, onDismissAction: Optional<Action>, isCancelable: Boolean)

    abstract fun closeDialog(dialogType: Dialogs.DialogType)

    /** Whether the AR help shown while loading may close: only once the AR tracking holds. */
    abstract fun canCloseARHelp(): Boolean

    /** Logs an error event and hands it to the screen that shows errors. */
    fun reportError(event: CameraError.SplashScreenEvent) {
        // Uses nothing from this instance; the event reports itself.
        event.report()
    }

    /** Shows a message of a running script. */
    fun display(message: String, showLonger: Boolean) {
        // Forwards unchanged to the abstract displayInformativeMessage, so the subclass decides
        // how the message looks.
        displayInformativeMessage(message, showLonger)
    }

    /** Shows the message of the error that stopped a script. */
    fun showError(message: String?) {
        // A null message is shown as an empty string, and error messages always use the longer
        // display.
        displayInformativeMessage(message ?: "", true)
    }

    /** Whether a user is signed in (the sign-in service is a stand-in, app.signin.SignIn). */
    val isLoggedIn: Boolean
        get() = app.signin.SignIn.isSignedIn()

    /** Renews the signed-in user's session; the sign-in stand-in keeps no session to renew. */
    fun refreshSession() {}

    /** Whether a script may save the project it shows. */
    abstract fun canSaveProject(): Boolean

    /** Whether a script may write its report. */
    abstract fun canCreateReport(): Boolean

    /** Whether a script may export its screenshots and data. */
    abstract fun canExport(): Boolean

    /** The dimension style of the screenshots a script takes when its driver names none. */
    abstract fun defaultCameraOption(): dimension.TextStyle?

    abstract fun createSensors(listener: SensorSink, vararg enabledTypes: SensorSink.SensorType): SensorProvider

    /** The camera is used when the configurator opens in a mode that films the room. */
    fun isCameraEnabled(): Boolean = getDefault3dMode().useCamera()

    /** Where results are handed back to the screens: the main thread. */
    fun uiScheduler(): Scheduler = AndroidSchedulers.mainThread()

    /**
     * mainThreadScheduler and scheduler both delegate to uiScheduler. Kotlin members are final by
     * default, so a subclass cannot make them differ.
     */
    fun mainThreadScheduler(): Scheduler = uiScheduler()

    fun scheduler(): Scheduler = uiScheduler()

    companion object {
        // Companion state, so one reference is shared by every instance; it starts out holding
        // null.
        private var currentActivity = WeakReference<Activity?>(null)

        // Looks up the instance by the ApiComponent type, under which init registers every
        // instance.
        @JvmStatic
        fun getInstance(): ApiComponent = ServiceLocator.get(ApiComponent::class.java)

        /** The activity in front, kept weakly so that a finished activity is not held. */
        @JvmStatic
        fun currentActivity(): Activity? = currentActivity.get()

        @JvmStatic
        fun setCurrentActivity(activity: Activity?) {
            // Each call replaces the reference. Passing null clears it, and an activity that has
            // been collected also reads as null.
            currentActivity = WeakReference(activity)
        }
    }
}

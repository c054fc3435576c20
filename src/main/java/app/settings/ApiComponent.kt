package app.settings

import android.app.Activity
import android.content.Context
import app.analytics.ConfiguratorSettings.FeatureFlag
import app.analytics.ConfiguratorSettings.NumericParam
import app.analytics.ConfiguratorSettings.Refreshable
import app.analytics.ServiceLocator
import app.configuration.DataRequirement
import catalog.logs.CameraError
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference
import java.math.BigDecimal

/**
 * The application's side of the configurator: what the shared code asks of the platform (refreshing
 * screens, showing messages and errors, its default mode). The Android implementation is
 * [app.configurator.android.ConfiguratorController]. An instance registers itself in
 * [ServiceLocator] when created, so callers reach the current one by type.
 */
abstract class ApiComponent(context: Context) {

    init {
        ServiceLocator.register(this)
    }

    abstract fun isReady(): Boolean

    abstract fun refresh(vararg elements: Refreshable)

    abstract fun onError(event: CameraError)

    abstract fun displayInformativeMessage(message: String, showLonger: Boolean)

    abstract fun getDefault3dMode(): Mode3d

    /** The value of a feature flag of this application. */
    abstract fun booleanPreference(preference: FeatureFlag): Boolean

    /** The value of a numeric setting of this application. */
    abstract fun numberPreference(preference: NumericParam): BigDecimal

    /** The data the app downloads when the user has not asked for everything. */
    abstract fun getDefaultDownloadMode(): DataRequirement

    /** The camera is used when the configurator opens in a mode that films the room. */
    fun isCameraEnabled(): Boolean = getDefault3dMode().useCamera()

    /** Where results are handed back to the screens: the main thread. */
    fun uiScheduler(): Scheduler = AndroidSchedulers.mainThread()

    fun mainThreadScheduler(): Scheduler = uiScheduler()

    fun scheduler(): Scheduler = uiScheduler()

    companion object {
        private var currentActivity = WeakReference<Activity?>(null)

        @JvmStatic
        fun getInstance(): ApiComponent = ServiceLocator.get(ApiComponent::class.java)

        /** The activity in front, kept weakly so that a finished activity is not held. */
        @JvmStatic
        fun currentActivity(): Activity? = currentActivity.get()

        @JvmStatic
        fun setCurrentActivity(activity: Activity?) {
            currentActivity = WeakReference(activity)
        }
    }
}

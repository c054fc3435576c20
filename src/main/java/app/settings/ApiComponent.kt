package app.settings

import android.content.Context
import app.analytics.ConfiguratorSettings.Refreshable
import app.analytics.ServiceLocator
import app.configuration.DataRequirement
import catalog.logs.CameraError
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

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

    /** The data the app downloads when the user has not asked for everything. */
    abstract fun getDefaultDownloadMode(): DataRequirement

    /** The camera is used when the configurator opens in a mode that films the room. */
    fun isCameraEnabled(): Boolean = getDefault3dMode().useCamera()

    /** Where results are handed back to the screens: the main thread. */
    fun uiScheduler(): Scheduler = AndroidSchedulers.mainThread()

    fun mainThreadScheduler(): Scheduler = uiScheduler()

    fun scheduler(): Scheduler = uiScheduler()

    companion object {
        @JvmStatic
        fun getInstance(): ApiComponent = ServiceLocator.get(ApiComponent::class.java)
    }
}

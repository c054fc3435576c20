/*
 * Runs a flexible Google Play in-app update for the current main screen. onAppCreated stores the
 * screen, creates the manager once, registers for install state changes and asks for update info,
 * which UpdateInfoListener passes to the UpdateInfoHandler held in appUpdateListener. When the
 * download finishes, onStateUpdate reaches promptInstall, whose message offers to complete the
 * update. beforeAppStopped clears the screen and handler, so later callbacks request nothing and
 * show nothing.
 */
package app.distribution

import android.app.Activity
import android.app.Application
import app.activities.base.BaseActivity
import app.util.AppUtils
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE
import com.google.android.play.core.install.model.InstallStatus.DOWNLOADED
import com.talrerel.osmose.android.maga.R

/**
 * A store update helper, this is for Google Play specifically.
 */
class StoreDistribution : DistributionHelper, InstallStateUpdatedListener {

    /**
     * Forwards every install status change to [promptInstall]
     */
    override fun onStateUpdate(installState: InstallState) {
        promptInstall(installState.installStatus())
    }

    // Offers to complete the update once it has been downloaded
    fun promptInstall(event: Int) {
        // Other statuses, such as downloading or installing, are ignored, and with no current
        // screen no message is shown.
        if (DOWNLOADED == event) {
            activity?.let {
                log("Installation is ready to begin")
                val actionTitle = AppUtils.getString(it, R.string.update_available)
                val actionText = AppUtils.getString(it, R.string.update_app)
                // Tapping the action calls completeUpdate, which installs the downloaded update.
                it.displayMessage(actionTitle, 0, actionText, { appUpdateManager?.completeUpdate() }, false)
            }
        }
    }

    private var activity: BaseActivity? = null
    private var appUpdateManager: AppUpdateManager? = null
    var appUpdateListener: ((AppUpdateInfo) -> Unit)? = null

    fun requestUpdate(activity: Activity, appUpdateInfo: AppUpdateInfo) {
        log("Request an update")
        // Does nothing unless onAppCreated has already created the manager.
        appUpdateManager?.startUpdateFlowForResult(
            appUpdateInfo,
            FLEXIBLE,
            activity,
            2387
        )
    }

    /**
     * Checks the store for an update each time a main screen starts
     */
    override fun onAppCreated(activity: BaseActivity) {
        this.activity = activity
        // The manager is created only on the first call and reused for every later screen.
        val manager = appUpdateManager ?: AppUpdateManagerFactory.create(activity).also { appUpdateManager = it }
        manager.registerListener(this)
        // Set before the info is requested, so the success callback finds a handler for this
        // screen.
        appUpdateListener = UpdateInfoHandler(this, activity)
        manager.appUpdateInfo.addOnSuccessListener(UpdateInfoListener(this, activity))
    }

    override fun beforeAppStopped() {
        // Unregistering here keeps install states from reaching a screen that has stopped.
        appUpdateManager?.unregisterListener(this)
        appUpdateListener = null
        activity = null
    }

    fun attach(application: Application) {
        // No application-level setup is needed here
    }

    companion object {
        fun log(string: String) {
            println("StoreDistribution : $string")
        }
    }
}

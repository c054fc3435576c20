/*
 * Decides what to do with the update info from the store. When an update is available and the
 * flexible type is allowed, it asks the store to start the update flow. When an update is already
 * in progress, it passes the install status on.
 */
package app.distribution

import app.activities.base.BaseActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE
import com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE

/** Reacts to the received update info by requesting an update or offering to install it **/
class UpdateInfoHandler(val store: StoreDistribution, val activity: BaseActivity) : (AppUpdateInfo) -> Unit {

    override fun invoke(appUpdateInfo: AppUpdateInfo) {
        val status = appUpdateInfo.updateAvailability()
        StoreDistribution.log("App Update info : $status")
        if (UPDATE_AVAILABLE == status && appUpdateInfo.isUpdateTypeAllowed(FLEXIBLE)) {
            store.requestUpdate(activity, appUpdateInfo)
        } else if (DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS == status) {
            // An update that is already under way may have finished downloading, and promptInstall
            // offers installation only when the status is DOWNLOADED.
            store.promptInstall(appUpdateInfo.installStatus())
        }
    }
}

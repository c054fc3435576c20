package app.distribution

import app.activities.base.BaseActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.tasks.OnSuccessListener

/** Passes the received update info on to the store's update listener **/
class UpdateInfoListener<T>(val store: StoreDistribution, activity: BaseActivity) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        // An unchecked cast that throws ClassCastException if the task yields anything other than
        // update info.
        val appUpdateInfo = result as AppUpdateInfo
        StoreDistribution.log("Will transmit update info")
        // With no listener set, the update info is dropped.
        store.appUpdateListener?.invoke(appUpdateInfo)
    }
}

/*
 * Function object that shows the permission-granted string as a toast when invoked. The message is
 * looked up again on every call, not cached.
 */
package app.ui.util

import app.activities.base.BaseActivity
import com.talrerel.osmose.android.maga.R

class PermissionGrantedMessage(
    private val messageHost: BaseActivity
) : () -> Unit {
    private val message get() = messageHost string R.string.permission_granted_read_project

    override operator fun invoke() {
        messageHost.toast(message)
    }
}

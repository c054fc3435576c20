/*
 * On click, builds a logout confirmation dialog from the controller's strings and routes its
 * buttons to the controller's dialogListener. It then shows the dialog in the activity's fragment
 * manager under the tag that ShowDialogAction.LOGOUT builds for this controller.
 */
package app.catalog.controller

import android.view.View
import app.android.dialogs.ConfirmationDialog
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R

class LogoutClickListener constructor(
    val controller: SettingsControllerImpl
) : View.OnClickListener {

    override fun onClick(v: View) {
        ConfirmationDialog.newInstance(
            true,
            AppUtils.getString(controller, R.string.log_out),
            AppUtils.getString(controller, R.string.sentence_lost_data),
            AppUtils.getString(controller, R.string.log_out)
        ).apply {
            buttonListener = controller.dialogListener
            show(controller.activity().supportFragmentManager, SettingsControllerImpl.ShowDialogAction.LOGOUT.tag(controller))
        }
    }
}

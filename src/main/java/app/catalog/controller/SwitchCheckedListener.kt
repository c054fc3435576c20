/*
 * Handles the store-mode switch. Checking it does not turn store mode on directly: it builds a
 * password dialog whose password and button callbacks go to the controller. Unchecking turns store
 * mode off at once without a password.
 */
package app.catalog.controller

import android.widget.CompoundButton
import app.util.AppUtils
import app.android.dialogs.PasswordDialog
import com.talrerel.osmose.android.maga.R

/**
 * Listener managing the store mode switch toggling.
 */
internal class SwitchCheckedListener(private val controller: SettingsControllerImpl) :
        (CompoundButton, Boolean) -> Unit {

    override fun invoke(switch: CompoundButton, checked: Boolean) {

        if (checked) {

            val passwordDialog = PasswordDialog
                    .newInstance(
                            AppUtils.getString(controller, R.string.unlock_store_mode),
                            AppUtils.getString(controller, R.string.please_enter_password_store_mode),
                            AppUtils.getString(controller, R.string.unlock),
                            SettingsControllerImpl.DialogTag.PASSWORD_STORE_MODE)

            passwordDialog.apply {

                // The user cannot dismiss the dialog without choosing one of its buttons.
                setCancelable(false)

                passwordListener = controller

                listener = controller.passwordStoreModeDialogListener

            }

            // The dialog is shown under the tag that the controller builds from
            // PASSWORD_STORE_MODE.
            passwordDialog.show(
                    controller.context()
                            .supportFragmentManager, SettingsControllerImpl.DialogTag.PASSWORD_STORE_MODE.tag(controller))

        } else {

            controller.setStoreMode(false)
        }

    }

}

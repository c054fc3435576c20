/*
 * Shows a password prompt whose positive button succeeds only when the entered text matches.
 * configureDialog inflates the layout and keeps its EditText, which onPositiveButtonClicked later
 * checks through passwordListener. On a match the listener receives dialogKey() and the click
 * returns true; otherwise the field shows an error and the click returns false. clearListeners
 * drops passwordListener along with the base listeners.
 */
package app.android.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.ui.listeners.TextFilter
import com.talrerel.osmose.android.maga.R
import java.io.Serializable

class PasswordDialog : AbstractDialog() {
    /////////////////////////// LOCAL DATA ////////////////////////////

    private var passwordInput: EditText? = null

    /**
     * Does the matching and receives the key on success; when it is null, the comparison with true
     * fails and every click is refused.
     */
    var passwordListener: TextFilter? = null

    /** Told of the button clicked. */
    var listener: ((DialogInterface, Int) -> Unit)?
        get() = mClickListener
        set(value) {
            mClickListener = value
        }

    /**
     * A null input field or a null listener both lead to the else branch.
     */
    override fun onPositiveButtonClicked(): Boolean {
        return if (passwordListener?.matchesText(passwordInput?.text) == true) {
            passwordInput?.error = null
            // The result is sent only after the password matched; this requires
            // the dialog key to be set.
            passwordListener?.applyFilter(dialogKey()!!)
            true
        } else {
            // The error is set on the field itself, so the failure message appears beside the
            // input.
            passwordInput?.error = getString(R.string.sentence_fail_login)
            false
        }
    }

    /**
     * Inflated with a null parent because the builder attaches the view; the cast assumes the
     * found view is an EditText.
     */
    override fun configureDialog(builder: AlertDialog.Builder) {
        val rootView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_password, null, false)
        passwordInput = rootView.findViewById<View>(R.id.fragment_password_dialog_input) as EditText
        builder.setView(rootView)
    }

    /**
     * Calls super first so the base listeners are cleared too, then drops the password callback.
     */
    override fun clearListeners() {
        super.clearListeners()
        passwordListener = null
    }

    companion object {
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////// CREATE INSTANCE ////////////////////////////
        ///////////////////////////////////////////////////////////////////////

        fun newInstance(
            title: String,
            message: String,
            positiveText: String,
            key: Serializable
        ): PasswordDialog {
            return PasswordDialog().also {
                it.arguments = Bundle().apply {
                    // The success path of onPositiveButtonClicked needs a non-null dialogKey().
                    putSerializable("DialogKey", key)
                    putBoolean("DestructiveModeKey", false)
                    putString("TitleKey", title)
                    putString("MessageKey", message)
                    putString("PositiveTextKey", positiveText)
                }
            }
        }
    }
}

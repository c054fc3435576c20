/*
 * Shows a waiting message, optionally with a cancel button. newInstance puts the message and a
 * cancelable flag into the arguments. onCreate copies them into fields, and configureDialog uses
 * those fields to pick the layout and fill in the text. The cancel button sends PROCESSING_STOPPED
 * to the shared input listener and does not dismiss the dialog itself.
 */
package app.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput
import app.analytics.ServiceLocator
import com.talrerel.osmose.android.maga.R

class WaitingDialog : AbstractDialog() {
    private var waitingMessage: String? = null
    private var cancelable = false

    override fun configureDialog(dialog: AlertDialog.Builder) {
        val root = LayoutInflater
                .from(activity)
                .inflate(if (cancelable) R.layout.dialog_waiting_cancelable else R.layout.dialog_waiting, null, false)
        val messageView = root.findViewById<View>(R.id.dialog_waiting_message) as TextView
        messageView.text = waitingMessage
        if (cancelable) {
            root.findViewById<View>(R.id.dialog_waiting_cancel_button)!!.setOnClickListener(CancelClickListener)
        }
        dialog.setView(root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = arguments
        if (b != null) {
            waitingMessage = b.getString("WaitingMessageKey", null)
            cancelable = b.getBoolean("WaitingCancelableKey", false)
        }
        // Back press and outside touches can dismiss the dialog only when it was created
        // cancelable.
        isCancelable = cancelable
    }

    /**
     * A singleton holding no reference to the dialog, so the same instance serves every
     * WaitingDialog.
     */
    private object CancelClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ServiceLocator.inputListener().onInput(ConfiguratorInput.PROCESSING_STOPPED)
        }
    }

    companion object {
        fun newInstance(title: String, message: String): WaitingDialog {
            // Defaults to a dialog that cannot be cancelled.
            return newInstance(title, message, false)
        }

        fun newInstance(title: String?, message: String?, cancelable: Boolean): WaitingDialog {
            val dialog = WaitingDialog()
            val b = Bundle()
            b.putString("TitleKey", title)
            b.putString("WaitingMessageKey", message)
            b.putBoolean("WaitingCancelableKey", cancelable)
            dialog.arguments = b
            return dialog
        }
    }
}

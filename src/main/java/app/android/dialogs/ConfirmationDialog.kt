/*
 * Builds a confirmation dialog on AbstractDialog: the factory packs the destructive flag and
 * button texts into the fragment arguments, and listener gives callers the inherited click
 * callback.
 */
package app.android.dialogs

import android.content.DialogInterface
import android.os.Bundle

class ConfirmationDialog : AbstractDialog() {
    /** Told of the button clicked. */
    var listener: ((DialogInterface, Int) -> Unit)?
        get() = mClickListener
        set(value) {
            mClickListener = value
        }

    /////////////////////////////////////////////////////////////////////////
    /////////////////////////// CREATE INSTANCE ////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    companion object {
        /**
         * Values go in the arguments Bundle so they survive the system recreating the fragment.
         */
        fun newInstance(
            destructive: Boolean,
            title: String,
            message: String,
            positiveText: String,
            negativeText: String? = null,
        ): ConfirmationDialog {
            return ConfirmationDialog().also {
                it.arguments = Bundle().apply {
                    putBoolean("DestructiveModeKey", destructive)
                    putString("TitleKey", title)
                    putString("MessageKey", message)
                    putString("PositiveTextKey", positiveText)
                    // With no negative text the key is left out rather than stored as null.
                    negativeText?.let {
                        putString("NegativeTextKey", it)
                    }
                }
            }
        }
    }
}

package app.android.dialogs

import android.os.Bundle

class ConfirmationDialog : AbstractDialog() {
    /////////////////////////////////////////////////////////////////////////
    /////////////////////////// CREATE INSTANCE ////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    companion object {
        fun newInstance(
            destructive: Boolean,
            title: String,
            message: String,
            positiveText: String,
            negativeText: String? = null,
        ): ConfirmationDialog {
            // Destructive mode and texts travel in the arguments Bundle so they survive fragment
            // re-creation.
            return ConfirmationDialog().also {
                it.arguments = Bundle().apply {
                    putBoolean("DestructiveModeKey", destructive)
                    putString("TitleKey", title)
                    putString("MessageKey", message)
                    putString("PositiveTextKey", positiveText)
                    // With no negativeText the key is left absent rather than stored as null.
                    negativeText?.let {
                        putString("NegativeTextKey", it)
                    }
                }
            }
        }
    }
}

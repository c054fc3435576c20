/*
 * Creates a single-button information dialog: the factory stores the title, message and positive
 * text in the fragment arguments, and the class adds no overrides to AbstractDialog.
 */
package app.android.dialogs

import android.os.Bundle

class InformationDialog : AbstractDialog() {
    /////////////////////////////////////////////////////////////////////////
    /////////////////////////// CREATE INSTANCE ////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    companion object {
        fun newInstance(
            title: String,
            message: String,
            positiveText: String
        ): InformationDialog {
            return InformationDialog().also {
                it.arguments = Bundle().apply {
                    putString("TitleKey", title)
                    putString("MessageKey", message)
                    putString("PositiveTextKey", positiveText)
                    // Unlike ConfirmationDialog, no negative text is stored and CancelButtonKey is
                    // set explicitly to false.
                    putBoolean("CancelButtonKey", false)
                }
            }
        }
    }
}

/*
 * Routes a click on one of the dialog's buttons back to its AbstractDialog owner. The kind
 * constant chosen in the show listener picks the owner's hook. Only when that hook returns true is
 * the owner's click listener invoked with the AlertDialog button constant, after which the dialog
 * is dismissed.
 */
package app.android.dialogs

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

// Which of the dialog's buttons a ButtonClickListener handles
internal const val BUTTON_POSITIVE_KIND = 0
internal const val BUTTON_NEUTRAL_KIND = 1
internal const val BUTTON_NEGATIVE_KIND = 2

internal class ButtonClickListener(private val kind: Int, private val owner: AbstractDialog, private val dialog: DialogInterface) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            BUTTON_POSITIVE_KIND -> {
                // The listener runs before dismiss, so it still sees the dialog open. A false from
                // the hook, such as a failed checkAndSaveFields, skips both steps.
                if (owner.onPositiveButtonClicked()) {
                    owner.mClickListener?.invoke(dialog, AlertDialog.BUTTON_POSITIVE)
                    owner.dismiss()
                }
            }
            BUTTON_NEGATIVE_KIND -> {
                if (owner.onNegativeButtonClicked()) {
                    owner.mClickListener?.invoke(dialog, AlertDialog.BUTTON_NEGATIVE)
                    owner.dismiss()
                }
            }
            BUTTON_NEUTRAL_KIND -> {
                if (owner.onNeutralButtonClicked()) {
                    owner.mClickListener?.invoke(dialog, AlertDialog.BUTTON_NEUTRAL)
                    owner.dismiss()
                }
            }
            else -> throw NullPointerException()
        }
    }
}

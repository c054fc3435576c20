// Stand-in for the image picker library: cancelling its chooser dialog.
package app.resources.dialog

import android.content.DialogInterface
import app.resources.PickerCallbacks

/** A cancelled chooser dialog chooses no source. */
class PickerCancelListener(val callbacks: PickerCallbacks) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        callbacks.onSourceSelected(null)
    }
}

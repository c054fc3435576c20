// Stand-in for the image picker library: the cancel button of its chooser dialog.
package app.resources.dialog

import android.content.DialogInterface
import app.resources.PickerCallbacks

/** The cancel button of the chooser dialog chooses no source. */
class PickerNegativeListener(val callbacks: PickerCallbacks) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callbacks.onSourceSelected(null)
    }
}

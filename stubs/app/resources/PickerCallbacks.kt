// Stand-in for the image picker library: the listener of its camera / gallery chooser dialog.
package app.resources

import android.content.Intent
import app.media.picker.dialog.host.PhotoPickerHost
import app.media.picker.dialog.source.PickerSource

/**
 * Starts [picker] on the source chosen in the dialog, [handler] receiving its result; a cancelled
 * dialog (no source) starts nothing.
 */
class PickerCallbacks(val picker: Picker, val handler: (Int, Intent?) -> Unit) : PhotoPickerHost {
    override fun onSourceSelected(source: PickerSource?) {
        if (source != null) {
            picker.source = source
            picker.pick(handler)
        }
    }
}

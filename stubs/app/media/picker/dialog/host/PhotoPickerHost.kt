// Stand-in for the image picker library: what receives the source chosen in its chooser dialog.
package app.media.picker.dialog.host

import app.media.picker.dialog.source.PickerSource

/** Receives the source chosen in the picker's dialog; null when the dialog is cancelled. */
interface PhotoPickerHost {
    fun onSourceSelected(source: PickerSource?)
}

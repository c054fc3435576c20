/*
 * Reports a picture-source choice from a dialog button: index 0 passes CAMERA and index 1 passes
 * GALLERY to the owner's onSourceSelected, and then the dialog is dismissed. The owner must be a
 * PhotoPickerHost that also implements PickerCallbacks, and other index values throw.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.resources.PickerCallbacks;
import app.media.picker.dialog.host.PhotoPickerHost;
import app.media.picker.dialog.source.PickerSource;

public final class DialogChoiceListener implements View.OnClickListener {
    // 0 picks the camera, 1 picks the gallery.
    public final int index;
    public final Object owner;
    public final Object dialog;

    public DialogChoiceListener(int index, Object owner, Object dialog) {
        this.index = index;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The source is reported before dismiss, so the callback runs while the dialog is still
        // showing.
        if (this.index == 0) {
            ((PickerCallbacks) ((PhotoPickerHost) this.owner)).onSourceSelected(PickerSource.CAMERA);
            ((AlertDialog) this.dialog).dismiss();
            return;
        }
        if (this.index != 1) {
            throw null;
        }
        ((PickerCallbacks) ((PhotoPickerHost) this.owner)).onSourceSelected(PickerSource.GALLERY);
        ((AlertDialog) this.dialog).dismiss();
    }
}

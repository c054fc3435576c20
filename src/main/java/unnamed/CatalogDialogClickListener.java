/*
 * Opens one of two confirmation dialogs from the settings screen: mode 0 asks to update the
 * catalog, and mode 1 asks to download everything for offline use. Each click builds a new
 * ConfirmationDialog from string resources resolved through the owning SettingsControllerImpl. It
 * attaches the controller's matching listener and shows the dialog on the activity's support
 * fragment manager under a DialogTag. The owner must be a SettingsControllerImpl whose activity is
 * available.
 */
package unnamed;

import android.view.View;

import app.util.AppUtils;
import com.talrerel.osmose.android.maga.R;

import app.android.dialogs.ConfirmationDialog;
import app.catalog.controller.SettingsControllerImpl;

public final class CatalogDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public CatalogDialogClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        if (i == 0) {
            // Title, message and confirm label are resolved from resources at click time, so each
            // click reads the current strings.
            ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance(false, AppUtils.getString((SettingsControllerImpl) this.owner, R.string.update_catalog, new Object[0]), AppUtils.getString((SettingsControllerImpl) this.owner, R.string.sentence_update_data, new Object[0]), AppUtils.getString((SettingsControllerImpl) this.owner, R.string.synchronize, new Object[0]), null);
            SettingsControllerImpl settingsControllerImpl = (SettingsControllerImpl) this.owner;
            // The listener is attached before show(), so the controller's update handler is in
            // place when the user answers.
            dialog.setListener(settingsControllerImpl.getUpdateDialogListener());
            // Each mode shows its dialog under its own tag (UPDATE here, DOWNLOAD_ALL in mode 1),
            // so the fragment manager holds the two dialogs under distinct names.
            dialog.show(settingsControllerImpl.getActivity().getSupportFragmentManager(), SettingsControllerImpl.DialogTag.UPDATE.tag((SettingsControllerImpl) this.owner));
        } else if (i == 1) {
            ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance(false, AppUtils.getString((SettingsControllerImpl) this.owner, R.string.download_all, new Object[0]), AppUtils.getString((SettingsControllerImpl) this.owner, R.string.sentence_tips_offline_mode, new Object[0]), AppUtils.getString((SettingsControllerImpl) this.owner, R.string.download, new Object[0]), null);
            SettingsControllerImpl settingsControllerImpl = (SettingsControllerImpl) this.owner;
            dialog.setListener(settingsControllerImpl.getDownloadAllDialogListener());
            dialog.show(settingsControllerImpl.getActivity().getSupportFragmentManager(), SettingsControllerImpl.DialogTag.DOWNLOAD_ALL.tag((SettingsControllerImpl) this.owner));
        } else {
            // Any mode other than 0 or 1 throws a NullPointerException.
            throw null;
        }
    }
}

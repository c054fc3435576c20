/*
 * Handles a click by hiding the fullscreen album. The owner is cast to PresenterHolder and its
 * host's controller is read; when that controller is non-null, it is cast to
 * FullscreenAlbumPresenter and told to hide. Index values 0 and 1 run the same steps, and any
 * other index throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import app.fields.switches.ActivityCallbacks;
import app.catalog.controller.FullscreenAlbumPresenter;

public final class CallbackClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers runs.
    public final int index;
    public final Object owner;

    public CallbackClickListener(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            ActivityCallbacks activityCallbacks = ((PresenterHolder) this.owner).host.controller;
            // A null controller makes the click do nothing.
            if (activityCallbacks != null) {
                ((FullscreenAlbumPresenter) activityCallbacks).hideFullscreenAlbum();
            }
        } else if (i == 1) {
            ActivityCallbacks activityCallbacks = ((PresenterHolder) this.owner).host.controller;
            if (activityCallbacks != null) {
                ((FullscreenAlbumPresenter) activityCallbacks).hideFullscreenAlbum();
            }
        } else {
            throw null;
        }
    }
}

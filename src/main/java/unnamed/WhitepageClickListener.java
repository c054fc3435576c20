/*
 * Sends a whitepage input to the ServiceLocator's input listener on each click: validateHandler
 * (mode 0) sends WHITEPAGE_VALIDATE and cameraHandler (mode 1) sends WHITEPAGE_OPEN_CAMERA. The
 * two static instances are shared, and any other mode throws a NullPointerException on click.
 */
package unnamed;

import android.view.View;

import ui.listeners.ConfiguratorInputsListener;
import app.analytics.ServiceLocator;

public final class WhitepageClickListener implements View.OnClickListener {
    public static final WhitepageClickListener validateHandler = new WhitepageClickListener(0);
    public static final WhitepageClickListener cameraHandler = new WhitepageClickListener(1);
    public final int mode;

    public WhitepageClickListener(int mode) {
        this.mode = mode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        if (i == 0) {
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_VALIDATE);
        } else if (i == 1) {
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_OPEN_CAMERA);
        } else {
            throw null;
        }
    }
}

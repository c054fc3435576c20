/*
 * Cancels changes to the up button while the panel is toggled, except during the pressed-flag
 * resync.
 */
package app.accessory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class ToggleChangeListener extends ChangeListener {

    public final UpPanel panel;

    public ToggleChangeListener(UpPanel panel) {
        this.panel = panel;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Cancelling makes Button.setChecked revert, so clicks cannot flip it.
        if (!panel.pressed && panel.toggled) {
            event.cancel();
        }
    }
}

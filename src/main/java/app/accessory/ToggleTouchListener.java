/*
 * Makes the up button a toggle for the StepListener mode. A first-finger press starts or stops the
 * mode and flips toggled. The release re-applies toggled to the button, with pressed raised so
 * ToggleChangeListener lets that change through.
 */
package app.accessory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class ToggleTouchListener extends InputListener {
    public final UpPanel panel;

    public ToggleTouchListener(UpPanel panel){
        this.panel = panel;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer == 0) {
            if (!panel.upButton.isChecked()) {
                panel.listener.startMode();
                panel.toggled = true;

                panel.upButton.setChecked(true);

            } else {
                panel.listener.stopMode();

                panel.toggled = false;

                panel.upButton.setChecked(false);
            }
            // Returning true only for pointer 0 makes scene2d send this listener the matching
            // touchUp.
            return true;
        }

        return false;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer == 0) {
            panel.pressed = true;
            panel.upButton.setChecked(panel.toggled);
            panel.pressed = false;
        } else {
            event.cancel();
        }
    }
}

/*
 * A scene2d label that stays hidden until showAt places it. It then shows fully opaque for one
 * second, fades out over 0.3 s and hides again.
 */
package app.accessory;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Label telling the size of a precise step ("+5 mm") next to the step buttons; it shows where a
 * button is pressed and fades out.
 */
public class StepLabel extends Label {

    public StepLabel(Skin skin) {
        super("", skin);
        setVisible(false);
    }

    public void showAt(int x, int y) {
        // Dropping a running fade first lets a new press restart the full display, and resetting
        // alpha undoes a fade that was cut short.
        clearActions();
        setPosition(x, y);
        getColor().a = 1f;
        setVisible(true);
        addAction(Actions.sequence(Actions.delay(1f), Actions.fadeOut(0.3f), Actions.visible(false)));
    }
}

/*
 * Stores the camera, a panel list, a picked point and an enabled flag, and the setters only
 * assign. The InputAdapter base returns false for every event, so the host consumes no input of
 * its own. target starts null and enabled starts false.
 */
package app.scene.touch;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.ar.camera.SceneCamera;
import app.scene.objects.BasePoint;

/**
 * Debug host of the editor toolbar: it takes part in the input handling, holds the tool panels
 * attached to it and the point picked while the POI controller is in its debug state.
 */
public class ToolbarHost extends InputAdapter {

    public final SceneCamera camera;
    public final Array<Actor> panels = new Array<>();
    public BasePoint target;
    public boolean enabled;

    public ToolbarHost(SceneCamera camera) {
        this.camera = camera;
    }

    public void setTarget(BasePoint target) {
        this.target = target;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void attachPanel(Actor panel) {
        // libGDX Array.add appends without a duplicate check, and no method here removes panels,
        // so the list only grows.
        this.panels.add(panel);
    }
}

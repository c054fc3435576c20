/*
 * Binds a perspective camera to the deferred pass type.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.PerspectiveCamera;

import app.render.pass2.RenderPass;

/**
 * The camera pass of the 3D scene: a perspective camera whose field of view can be set.
 */
public class PerspectivePass extends CameraAdapter<PerspectiveCamera> implements RenderPass.DeferredPass {

    public PerspectivePass(PerspectiveCamera camera) {
        super(camera);
    }

    public void setFieldOfView(float fieldOfView) {
        // Writes the angle only; libGDX recomputes the projection at the camera's next update().
        camera.fieldOfView = fieldOfView;
    }
}

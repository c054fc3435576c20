/*
 * Binds an orthographic camera to the forward pass type. The camera goes to CameraAdapter
 * unchanged, and this class adds no behaviour.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.OrthographicCamera;

import app.render.pass2.RenderPass;

/**
 * The camera pass of the screen overlays and backgrounds: an orthographic camera over the screen.
 */
public class OrthographicPass extends CameraAdapter<OrthographicCamera> implements RenderPass.ForwardPass {

    public OrthographicPass(OrthographicCamera camera) {
        super(camera);
    }
}

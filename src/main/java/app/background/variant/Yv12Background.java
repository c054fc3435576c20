/*
 * Draws the camera-frame quad with the YV12 background shader after the base class orients the
 * shared screen camera. Each instance gets its own YuvPlanes options object.
 */
package app.background.variant;

import app.render.scene.BaseRenderer;
import app.render.pass.shader.BackgroundShader;
import app.tracking.config.FrameSource;
import app.tracking.config.YuvPlanes;

public class Yv12Background extends CameraBackground {

    public final BackgroundShader.BackgroundOptions shader;

    public Yv12Background(FrameSource frameSource) {
        super(frameSource);

        this.shader = new BackgroundShader.BackgroundOptions(BackgroundShader.BackgroundType.BACKGROUNDYV12_SHADER);
        this.shader.options = new YuvPlanes();
    }

    @Override
    public void applyOrientation(BackgroundShader shaderBatch) {
        super.applyOrientation(shaderBatch);

        // Skips drawing when no quad is built. Depth writes are off during the draw so later scene
        // geometry is not hidden.
        if (this.quad != null) {
            shaderBatch.bindPass(this.screenCamera);

            BaseRenderer depthBatch = (BaseRenderer) shaderBatch;
            depthBatch.disableDepthWrite();

            shaderBatch.renderModel(this.quad.modelInstance, this.shader);

            shaderBatch.init();

            depthBatch.enableDepthWrite();
        }
    }

}

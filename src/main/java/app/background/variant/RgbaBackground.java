/*
 * Draws the camera-frame quad with the RGBA background shader after the base class orients the
 * shared screen camera. Each instance gets its own ImageBuffer as its options.
 */
package app.background.variant;

import app.render.scene.BaseRenderer;
import app.render.pass.shader.BackgroundShader;
import app.tracking.config.FrameSource;
import app.tracking.config.ImageBuffer;

public class RgbaBackground extends CameraBackground {

    public final BackgroundShader.BackgroundOptions shader;

    public RgbaBackground(FrameSource frameSource) {
        super(frameSource);

        this.shader = new BackgroundShader.BackgroundOptions(BackgroundShader.BackgroundType.BACKGROUND_RGBA_SHADER);
        this.shader.options = new ImageBuffer();
    }

    @Override
    public void applyOrientation(BackgroundShader shaderBatch) {
        super.applyOrientation(shaderBatch);

        shaderBatch.bindPass(this.screenCamera);

        BaseRenderer depthBatch = (BaseRenderer) shaderBatch;
        // Depth writes are off while the quad draws, so later scene geometry is not hidden; the
        // quad must already be prepared.
        depthBatch.disableDepthWrite();

        shaderBatch.renderModel(this.quad.modelInstance, this.shader);

        shaderBatch.init();

        depthBatch.enableDepthWrite();
    }

}

/*
 * Builds and draws a textured quad sized to the camera frame from the FrameSource, using the AR
 * background shader. prepare reads the frame size from the host and builds the quad once, and
 * resize rebuilds it. release and dispose free it. applyOrientation draws it after the base class
 * has oriented the shared screen camera.
 */
package app.background.variant;

import app.ecs.core.EngineRegistry;
import app.background.BackgroundBase;
import app.render.scene.BaseRenderer;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.model.builder.QuadBuilderImpl;
import app.poi.map.MapController;
import app.render.pass.shader.BackgroundShader;
import app.tracking.ActivityHost;
import app.tracking.config.FrameSource;
import model.config.Settings;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.TextureComponent;

public class ArBackground extends BackgroundBase.OrientedBackground {

    /**
     * Shader options shared by all instances of this class.
     */
    public static final BackgroundShader.BackgroundOptions shader = new BackgroundShader.BackgroundOptions(BackgroundShader.BackgroundType.BACKGROUNDAR_SHADER);

    public final FrameSource frameSource;

    public RenderMesh quad;

    public ArBackground(FrameSource frameSource) {
        this.frameSource = frameSource;
    }

    /**
     * Corners run counterclockwise from bottom-left and are centred on the origin. The bottom
     * corners get v and the top corners 0, so the texture's first row lands at the top. With u = v
     * = 1 the whole texture is mapped.
     */
    public static RenderMesh createQuad(float width, float height, float u, float v) {
        Settings.ExtendedSettings settings = new Settings.ExtendedSettings();

        settings.enabled = false;

        settings.scales[0] = new Vector32(-width / 2, -height / 2, 0f);
        settings.scales[1] = new Vector32(width / 2, -height / 2, 0f);
        settings.scales[2] = new Vector32(width / 2, height / 2, 0f);
        settings.scales[3] = new Vector32(-width / 2, height / 2, 0f);

        settings.points[0] = new Vector22(0f, v);
        settings.points[1] = new Vector22(u, v);
        settings.points[2] = new Vector22(u, 0f);
        settings.points[3] = new Vector22(0f, 0f);

        settings.style = null;

        settings.scale.setValues(0f, 0f, 1f);
        settings.tint.setValues(1f, 1f, 1f, 1f);

        MaterialSource material = ((QuadBuilderImpl) EngineRegistry.get(ComponentRegistry.class).factories
                .get(TextureComponent.class).create()).buildQuad("ARBackgroundQuad", settings);

        return new RenderMesh(material);
    }

    @Override
    public void applyOrientation(BackgroundShader shaderBatch) {
        super.applyOrientation(shaderBatch);

        if (this.quad != null) {
            // Depth writes are off while the quad is drawn, so it leaves no depth behind and scene
            // geometry drawn later is not hidden by it.
            shaderBatch.bindPass(this.screenCamera);

            BaseRenderer depthBatch = (BaseRenderer) shaderBatch;
            depthBatch.disableDepthWrite();

            shaderBatch.renderModel(this.quad.modelInstance, shader);

            shaderBatch.init();

            depthBatch.enableDepthWrite();
        }
    }

    @Override
    public void release() {
        if (this.quad != null) {
            this.quad.dispose();

            this.quad = null;
        }
    }

    @Override
    public void prepare() {
        ActivityHost dis = (ActivityHost) this.frameSource;
        dis.updateFrameSize();
        // Paused lays the quad out in portrait, otherwise in landscape. A 640 by 480 frame gives
        // 480 wide by 640 tall when paused, and 640 by 480 otherwise.
        int minSide = Math.min(dis.width, dis.height);
        int maxSide = Math.max(dis.width, dis.height);
        if (this.quad == null) {
            if (MapController.isPaused()) {
                this.quad = createQuad(minSide, maxSide, 1f, 1f);
            } else {
                this.quad = createQuad(maxSide, minSide, 1f, 1f);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        if (this.quad != null) {
            this.release();
            this.prepare();
        }
    }

    @Override
    public void dispose() {
        if (this.quad != null) {
            this.quad.dispose();
            this.quad = null;
        }
    }

}

/*
 * Base for backgrounds that show the live camera frame on a quad scaled to full screen height
 * while keeping the frame's aspect ratio. prepare reads the frame size from the host and builds
 * the quad once, and resize rebuilds an existing one. release and dispose free it. Subclasses
 * supply the shader and draw in applyOrientation.
 */
package app.background.variant;

import app.ecs.core.EngineRegistry;
import app.background.BackgroundBase;
import app.render.ScreenMetrics;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.model.builder.QuadBuilderImpl;
import app.poi.map.MapController;
import app.tracking.ActivityHost;
import app.tracking.config.FrameSource;
import model.config.Settings;
import render.shader.texture.util.Closeables;
import scene.component.ComponentRegistry;
import scene.component.type.TextureComponent;

public abstract class CameraBackground extends BackgroundBase.OrientedBackground {

    public final FrameSource frameSource;

    public RenderMesh quad;

    public CameraBackground(FrameSource frameSource) {
        this.frameSource = frameSource;
    }

    @Override
    public void resize(int width, int height) {
        if (this.quad != null) {
            this.release();
            this.prepare();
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
        if (this.quad == null) {
            // When paused, the frame's height and width are passed in swapped order, so the quad
            // takes the frame's rotated aspect.
            if (MapController.isPaused()) {
                ActivityHost host = (ActivityHost) frameSource;
                host.updateFrameSize();
                int height = host.height;
                host.updateFrameSize();
                this.quad = createQuad(height, host.width);
            } else {
                ActivityHost host = (ActivityHost) frameSource;
                host.updateFrameSize();
                int width = host.width;
                host.updateFrameSize();
                this.quad = createQuad(width, host.height);
            }
        }
    }

    public static RenderMesh createQuad(int width, int height) {
        ScreenMetrics dis = Closeables.getScreenMetrics();

        float h = dis.getHeight();
        dis.getWidth();

        Settings.ExtendedSettings settings = new Settings.ExtendedSettings();

        settings.enabled = false;

        Vector22 left = new Vector22(0f, 1f);
        Vector22 right = new Vector22(1f, 1f);
        Vector22 top = new Vector22(1f, 0f);
        Vector22 bottom = new Vector22(0f, 0f);

        // quad keeps the frame's aspect ratio at full screen height
        float quadWidth = h / height * width;
        // Example: screen height 1920 and a 640 by 480 frame give quadWidth 1920 / 480 * 640 =
        // 2560, wider than a 1080-wide screen, so the sides extend past the edges. h is a float,
        // so the division is not integer division.
        settings.scales[0] = new Vector32(-quadWidth * .5f, -h * .5f, 0f);
        settings.scales[1] = new Vector32(quadWidth * .5f, -h * .5f, 0f);
        settings.scales[2] = new Vector32(quadWidth * .5f, h * .5f, 0f);
        settings.scales[3] = new Vector32(-quadWidth * .5f, h * .5f, 0f);

        // Paused turns the texture a quarter turn, so the frame's top row runs down the quad's
        // right edge. Otherwise the mapping is upright, with the frame's first row at the top.
        if (MapController.isPaused()) {
            settings.points[0] = right;
            settings.points[1] = top;
            settings.points[2] = bottom;
            settings.points[3] = left;
        } else {
            settings.points[0] = left;
            settings.points[1] = right;
            settings.points[2] = top;
            settings.points[3] = bottom;
        }

        settings.style = null;

        settings.scale.setValues(0f, 0f, 1f);
        settings.tint.setValues(1f, 1f, 1f, 1f);

        // The quad builder comes from the TextureComponent factory in the engine registry and must
        // be a QuadBuilderImpl.
        Object quadBuilder = EngineRegistry.get(ComponentRegistry.class).factories.get(TextureComponent.class).create();

        return new RenderMesh(((QuadBuilderImpl) quadBuilder).buildQuad("ARBackgroundQuad", settings));
    }

    @Override
    public void dispose() {
        if (this.quad != null) {
            this.quad.dispose();
            this.quad = null;
        }
    }

}

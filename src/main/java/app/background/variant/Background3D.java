/*
 * Draws a full-screen vertical gradient quad whose colours come from the owning
 * BackgroundRenderer's topColor and bottomColor. prepare builds the quad once from the screen
 * size, and resize rebuilds it. release and dispose free it. render draws it through the shared
 * screen camera with depth writes off.
 */
package app.background.variant;

import app.ecs.core.EngineRegistry;
import app.background.BackgroundBase;
import app.background.BackgroundRenderer;
import app.render.ScreenMetrics;
import app.render.scene.BaseRenderer;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Color2;
import app.model.builder.QuadBuilderImpl;
import app.poi.map.MapController;
import app.render.pass.shader.BackgroundShader;
import model.config.Settings;
import render.shader.texture.util.Closeables;
import scene.component.ComponentRegistry;
import scene.component.type.TextureComponent;

public class Background3D extends BackgroundBase {

    public static final BackgroundShader.BackgroundOptions shader = new BackgroundShader.BackgroundOptions(BackgroundShader.BackgroundType.BACKGROUND3D_SHADER);

    public RenderMesh quad;

    public final BackgroundRenderer owner;

    public Background3D(BackgroundRenderer owner) {
        this.owner = owner;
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
            ScreenMetrics dis = Closeables.getScreenMetrics();
            // Paused gives a portrait quad: a 1920 by 1080 screen yields 1080 wide by 1920 tall,
            // and otherwise 1920 by 1080.
            float minSide = Math.min(dis.getHeight(), dis.getWidth());
            float maxSide = Math.max(dis.getHeight(), dis.getWidth());
            if (MapController.isPaused()) {
                this.quad = createQuad(minSide, maxSide, this.owner.topColor, this.owner.bottomColor);
            } else {
                this.quad = createQuad(maxSide, minSide, this.owner.topColor, this.owner.bottomColor);
            }
        }
    }

    public final RenderMesh createQuad(float width, float height, Color2 top, Color2 bottom) {
        Settings settings = new Settings();

        settings.enabled = false;

        // Corners go top-right, top-left, bottom-left, bottom-right around the origin, so the
        // first two take the top colour and the last two the bottom colour.
        settings.scales[0] = new Vector32(width / 2, height / 2, 0f);
        settings.scales[1] = new Vector32(-width / 2, height / 2, 0f);
        settings.scales[2] = new Vector32(-width / 2, -height / 2, 0f);
        settings.scales[3] = new Vector32(width / 2, -height / 2, 0f);

        // Each corner gets its own new Color2 built from the channels of top or bottom.
        settings.tints[0] = new Color2(top.alpha, top.red, top.green, top.blue);
        settings.tints[1] = new Color2(top.alpha, top.red, top.green, top.blue);
        settings.tints[2] = new Color2(bottom.alpha, bottom.red, bottom.green, bottom.blue);
        settings.tints[3] = new Color2(bottom.alpha, bottom.red, bottom.green, bottom.blue);

        settings.flagged = true;

        Object quadBuilder = EngineRegistry.get(ComponentRegistry.class).factories.get(TextureComponent.class).create();
        return new RenderMesh(((QuadBuilderImpl) quadBuilder).buildQuad("3dBackgroundQuad", settings));
    }

    @Override
    public void resize(int width, int height) {
        // Only a quad that exists is rebuilt, so a released background is not revived by a resize.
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

    /**
     * Requires prepare to have run, since quad is used without a check. Depth writes are disabled
     * during the draw so later scene geometry is not hidden by the background.
     */
    public void render(BackgroundShader shaderBatch) {
        shaderBatch.bindPass(this.screenCamera);

        BaseRenderer depthBatch = (BaseRenderer) shaderBatch;
        depthBatch.disableDepthWrite();

        shaderBatch.renderModel(this.quad.modelInstance, shader);

        shaderBatch.init();

        depthBatch.enableDepthWrite();
    }

}

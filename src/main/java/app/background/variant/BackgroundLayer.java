/*
 * Builds and draws a screen-filling background quad from the texture field, and manages its mesh
 * through prepare, render, resize, release and dispose. prepare creates the mesh only while
 * renderable is null, by calling createBackgroundRenderable. That method centres a quad on the
 * origin and narrows its texture coordinates so the image keeps its aspect ratio. release and
 * resize throw the mesh away so that the next prepare rebuilds it. texture must be set before
 * prepare, and render expects prepare to have run, because it reads renderable without a null
 * check.
 */
package app.background.variant;

import app.ecs.core.EngineRegistry;
import app.background.BackgroundBase;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.model.builder.QuadBuilderImpl;
import app.poi.map.MapController;
import app.render.ScreenMetrics;
import app.render.pass.shader.BackgroundShader;
import app.render.scene.BaseRenderer;
import render.shader.texture.util.Closeables;
import model.config.Settings;
import scene.component.ComponentRegistry;
import scene.component.type.TextureComponent;
import scene.texture.Texture2;
import scene.texture.TextureRegion2;

public class BackgroundLayer extends BackgroundBase {
    public static final BackgroundShader.BackgroundOptions backgroundAttribute = new BackgroundShader.BackgroundOptions(BackgroundShader.BackgroundType.BACKGROUNDAR_SHADER);
    public BackgroundBase.RenderMesh renderable;
    public Texture2 texture;

    /**
     * Returns a quad of width by height centred at the origin. The crop is worked out from the
     * texture and the live screen size, not from these two arguments.
     */
    public static BackgroundBase.RenderMesh createBackgroundRenderable(float width, float height, Texture2 texture) {
        // stats holds the horizontal texture range (x start, y end) and back holds the vertical
        // one. Both start at the full 0..1 range, which stays when the texture and window sizes
        // match exactly.
        Vector22 stats = new Vector22();
        Vector22 back = new Vector22();
        int backgroundWidth = texture.getWidth();
        int backgroundHeight = texture.getHeight();
        float windowWidth = Closeables.getScreenMetrics().getWidth();
        float windowHeight = Closeables.getScreenMetrics().getHeight();
        stats.x = 0.0f;
        stats.y = 1.0f;
        back.x = 0.0f;
        back.y = 1.0f;
        // Crop the texture coordinates so the texture covers the window without distortion
        if (backgroundWidth != ((int) windowWidth) || backgroundHeight != ((int) windowHeight)) {
            float fitWidth = windowWidth;
            // The image is first fitted to the window width, then to the height if that leaves a
            // gap. For example, a 1000x500 texture on an 800x600 window gives height 400 < 600, so
            // the fit becomes 1200x600.
            float fitHeight = fitWidth / backgroundWidth * backgroundHeight;
            if (fitHeight < windowHeight) {
                fitHeight = windowHeight;
                fitWidth = ((float) backgroundWidth / backgroundHeight) * fitHeight;
            }
            // When the fitted width equals the window, the height overflows and only its middle
            // share is kept: a 500x1000 texture on 800x600 fits as 800x1600, so scaleV is 0.375
            // and v runs from 0.3125 to 0.6875.
            if (((int) fitWidth) == ((int) windowWidth)) {
                float scaleV = windowHeight / fitHeight;
                float remainScale = (1.0f - scaleV) * 0.5f;
                back.x = remainScale;
                back.y = 1.0f - remainScale;
            } else {
                // Continuing the 1000x500 example, 1200 != 800 and 600 == 600, so scaleU =
                // 800/1200 ≈ 0.667 and u runs from about 0.167 to 0.833.
                if (((int) fitHeight) == ((int) windowHeight)) {
                    float scaleU = windowWidth / fitWidth;
                    float remainScale2 = (1.0f - scaleU) * 0.5f;
                    stats.x = remainScale2;
                    stats.y = 1.0f - remainScale2;
                }
            }
        }
        Settings.ExtendedSettings setting = new Settings.ExtendedSettings();
        setting.enabled = false;
        setting.scales[0] = new Vector32((-width) / 2.0f, (-height) / 2.0f, 0.0f);
        setting.scales[1] = new Vector32(width / 2.0f, (-height) / 2.0f, 0.0f);
        setting.scales[2] = new Vector32(width / 2.0f, height / 2.0f, 0.0f);
        setting.scales[3] = new Vector32((-width) / 2.0f, height / 2.0f, 0.0f);
        // Corners go counter-clockwise from the bottom-left. The bottom corners take the v end
        // (back.y) and the top corners take the v start (back.x), so the vertical texture axis
        // runs opposite to position.
        setting.points[0] = new Vector22(Float.valueOf(stats.x), Float.valueOf(back.y));
        setting.points[1] = new Vector22(Float.valueOf(stats.y), Float.valueOf(back.y));
        setting.points[2] = new Vector22(Float.valueOf(stats.y), Float.valueOf(back.x));
        setting.points[3] = new Vector22(Float.valueOf(stats.x), Float.valueOf(back.x));
        setting.style = new TextureRegion2(texture);
        setting.active = false;
        setting.scale.setValues(0.0f, 0.0f, 1.0f);
        setting.tint.setValues(1.0f, 1.0f, 1.0f, 1.0f);
        // The product of the TextureComponent factory is cast to QuadBuilderImpl, so the
        // registered factory has to create one.
        Object builder = EngineRegistry.get(ComponentRegistry.class).factories.get(TextureComponent.class).create();
        return new BackgroundBase.RenderMesh(((QuadBuilderImpl) builder).buildQuad("ARBackgroundQuad", setting));
    }

    @Override // app.background.BackgroundBase
    public void release() {
        BackgroundBase.RenderMesh renderMesh = this.renderable;
        if (renderMesh != null) {
            // Setting the field to null after disposal is what lets prepare build a fresh mesh
            // later.
            renderMesh.dispose();
            this.renderable = null;
        }
    }

    @Override // app.background.BackgroundBase
    public void prepare() {
        if (this.renderable == null) {
            ScreenMetrics metrics = Closeables.getScreenMetrics();
            // width is the shorter screen side and height the longer one. When
            // MapController.isPaused() is true the quad uses them in that order; otherwise they
            // are swapped, making the quad as wide as the longer side.
            float width = Math.min(metrics.getHeight(), metrics.getWidth());
            float height = Math.max(metrics.getHeight(), metrics.getWidth());
            if (MapController.isPaused()) {
                this.renderable = createBackgroundRenderable(width, height, this.texture);
            } else {
                this.renderable = createBackgroundRenderable(height, width, this.texture);
            }
        }
    }

    public void render(BackgroundShader shader) {
        shader.bindPass(screenCamera);
        // shader must also be a BaseRenderer. Depth writes are off while the quad draws, so the
        // background leaves no depth and later geometry is not rejected by it. They are switched
        // back on after shader.init().
        BaseRenderer renderer = (BaseRenderer) shader;
        renderer.disableDepthWrite();
        shader.renderModel(this.renderable.modelInstance, backgroundAttribute);
        shader.init();
        renderer.enableDepthWrite();
    }

    @Override // app.background.BackgroundBase
    public void resize(int width, int height) {
        // Only a layer that was already prepared is rebuilt. width and height are ignored because
        // prepare reads the current screen metrics.
        if (this.renderable != null) {
            release();
            prepare();
        }
    }

    @Override // app.background.BackgroundBase
    public void dispose() {
        // Frees the texture as well as the mesh, so the layer owns the texture it was given.
        Texture2 texture2 = this.texture;
        if (texture2 != null) {
            texture2.dispose();
        }
        BackgroundBase.RenderMesh renderMesh = this.renderable;
        if (renderMesh != null) {
            renderMesh.dispose();
        }
    }
}

/*
 * Draws 2D shapes, textures and text in screen pixels with a ShapeRenderer and a SpriteBatch that
 * share one orthographic projection. The calls pair up: begin opens the shape renderer and reset
 * closes it, while end opens the sprite batch and flush closes it. Each of these openings and
 * closings also begins or ends the render context. finish sizes the projection to the current
 * screen, and setColor tints both drawers.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

import app.render.ScreenMetrics;
import app.render.pass2.Renderer;
import app.render.shader.settings.ShaderSettings;
import render.shader.texture.util.Closeables;
import app.render.shader4.UnexpectedArgumentException;
import app.render.texture.GdxTexture;
import scene.texture.Texture2;

public class SpriteRenderer extends Renderer {
    public final ShapeRenderer shapeRenderer = new ShapeRenderer();
    public final RenderContext renderContext = new RenderContext(new com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder(com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder.ROUNDROBIN));
    public final Matrix4 projection = new Matrix4();

    public SpriteBatch spriteBatch = new SpriteBatch();

    @Override
    public void begin() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        renderContext.begin();
    }

    @Override
    public void end() {
        spriteBatch.begin();
        renderContext.begin();
    }

    @Override
    public void reset() {
        shapeRenderer.end();
        renderContext.end();
    }

    @Override
    public void flush() {
        spriteBatch.end();
        renderContext.end();
    }

    @Override
    public void finish() {
        ScreenMetrics metrics = Closeables.getScreenMetrics();
        float w = metrics.width();
        float h = metrics.height();

        // For a 1080x1920 screen, (0, 0) maps to the bottom-left corner and (1080, 1920) to the
        // top-right, so coordinates are in pixels.
        projection.setToOrtho2D(0, 0, w, h);
        shapeRenderer.setProjectionMatrix(projection);
        spriteBatch.setProjectionMatrix(projection);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        shapeRenderer.setColor(r, g, b, a);
        // Both drawers get the same colour, so shapes and sprites drawn afterwards share the tint.
        spriteBatch.setColor(r, g, b, a);
    }

    @Override
    public void drawTexture(Texture2 texture2, float x, float y, float w, float h) {
        // The class must be exactly GdxTexture; a subclass is rejected too.
        if (texture2.getClass() == GdxTexture.class) {
            spriteBatch.draw(((GdxTexture) texture2).texture, x, y, w, h);
        } else {
            throw new UnexpectedArgumentException(SpriteRenderer.class, GdxTexture.class);
        }
    }

    @Override
    public void drawText(ShaderSettings material, String text, float x, float y) {
        // Only an exact BitmapFontHolder is accepted. Its font draws through the sprite batch, so
        // text belongs between end and flush, while the batch is open.
        if (material.getClass() == BitmapFontHolder.class) {
            ((BitmapFontHolder) material).font.draw(spriteBatch, text, x, y);
        } else {
            throw new UnexpectedArgumentException(SpriteRenderer.class, BitmapFontHolder.class);
        }
    }
}

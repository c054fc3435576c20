/*
 * Builds libGDX's default font once per holder, tints it from the config and scales it so the
 * bundled 15-pixel glyphs come out at the configured size.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import app.render.shader.settings.ShaderSettings;

/**
 * Text settings holding the BitmapFont that SpriteRenderer draws with; the config's quality is the
 * font size in pixels and its diffuse color the text color.
 */
public class BitmapFontHolder implements ShaderSettings {

    /** Size in pixels of libGDX's bundled font, which every holder scales from. */
    public static final float BASE_SIZE = 15f;

    public final String path;
    public final Config2 config;
    public final BitmapFont font;
    public final BitmapFont resource;

    public BitmapFontHolder(String path, Config2 config) {
        this.path = path;
        this.config = config;
        this.font = new BitmapFont();
        // resource is the same BitmapFont as font, not a copy, so a change made through either
        // shows in both.
        this.resource = this.font;
        // Fractional positions keep scaled text from snapping to whole pixels.
        this.font.setUseIntegerPositions(false);
        // The four channels are copied once here, so later edits to config.diffuseColor do not
        // reach the font.
        this.font.setColor(config.diffuseColor.red, config.diffuseColor.green, config.diffuseColor.blue, config.diffuseColor.alpha);
        setScale(1f);
    }

    public void setScale(float scale) {
        // Multiplies the caller's scale by quality over 15: quality 30 with scale 1 gives 2, so
        // glyphs are drawn at twice their base size. A quality or scale of 0 gives a zero scale,
        // which libGDX's setScale rejects with an exception.
        this.font.getData().setScale(scale * config.quality / BASE_SIZE);
    }
}

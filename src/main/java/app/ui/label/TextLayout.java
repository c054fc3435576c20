/*
 * Measures the text by laying it out in the font held by the settings and returns the width
 * followed by the height. The stored size is set separately and is not used by the measurement.
 */
package app.ui.label;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import app.render.scene.BitmapFontHolder;
import app.math.vector.vec2.Vector22;
import app.render.shader.settings.ShaderSettings;

public class TextLayout {
	
	public final Vector22 size = new Vector22(0f);
	public ShaderSettings settings;
	public String text = "";

	public TextLayout setSize(float width, float height) {
		size.x = width;
		size.y = height;
		return this;
	}

	public float[] measure() {

		// The settings must be a BitmapFontHolder, or the cast throws.
		BitmapFontHolder options = (BitmapFontHolder) settings;

		GlyphLayout layout = new GlyphLayout(options.font, this.text);
		float maxHeight = layout.height;
		float maxWidth = layout.width;

		return new float[] { maxWidth, maxHeight };
	}

}

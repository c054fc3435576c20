/*
 * Lays out and draws a panel of report text lines. The constructor picks font configurations for
 * the current display size class. getPriority(TextSections) then turns the four section maps into
 * TextLayout labels stacked at x 75, each placed at a running vertical offset that grows by the
 * height addLabel returns, and widens the bounds held in the inherited style as it goes.
 * renderEntries and drawBackground only read the glyphs, labels and style that the layout fills
 * in, so layout has to run before drawing.
 */
package app.report.layout;

import app.ecs.core.EngineRegistry;

import app.render.Constants;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;
import app.model.loader.ResourceFactory;
import app.render.overlay.TextSections;
import app.render.overlay.TextSections.Section;
import app.render.overlay.VectorUtils;
import app.render.pass2.Renderer;
import app.render.scene.BitmapFontHolder;
import app.render.scene.SpriteRenderer;
import app.render.shader.settings.SettingsMarker;
import app.render.shader.settings.ShaderSettings;
import app.render.shader.settings.ShaderSettings.Config2;
import render.shader.texture.util.Closeables;
import app.ui.label.TextLayout;
import app.ui.widget.element.TextImage;
import app.ui.widget.element.TextImage.Glyph;
import app.ui.widget.element.TextImage.TextImageOption;
import app.ui.widget.element.TextImage.TextStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class ReportTextLayout extends TextImageOption {

	/**
	 * Kept as a field because the layout later writes quality and threshold on this same config
	 * object, which was also handed to the superclass.
	 */
	public final Config2 diffuseTex;

	/**
	 * Used as the quality of the config for the extra title label built in getPriority, not by the
	 * stacked labels.
	 */
	public final int bodyFontSize;
	public final ShaderSettings titleFont;
	public final ShaderSettings subtitleFont;
	public final ShaderSettings descriptionFont;
	public final ShaderSettings detailsFont;

	public ReportTextLayout(Config2 diffuseTex) {
		super("fonts/Montserrat-Regular.ttf", diffuseTex);
		this.diffuseTex = diffuseTex;
		fontScale = 1;

		// Only titleFont is built through this factory; the other three fonts are constructed
		// directly as BitmapFontHolder.
		ResourceFactory settings = (ResourceFactory) EngineRegistry.get(SettingsMarker.class);

		// font sizes and spacing follow the display size class
		switch (Constants.sizeClass.ordinal()) {
			// Each branch must assign all five final fields exactly once, or Java's definite
			// assignment check rejects the constructor. Ordinal 1 has no case and falls to
			// default, which matches case 0 except for body size 12 and line spacing 15.
			case 0: {
				bodyFontSize = 15;
				lineSpacing = 12;
				padding = 10;
				Config2 config = Config2.create(15, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				titleFont = settings.create("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(13, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				subtitleFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(12, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				descriptionFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(11, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				detailsFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);
			}
			break;
			case 2: {
				bodyFontSize = 15;
				lineSpacing = 15;
				padding = 10;
				Config2 config = Config2.create(22, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				titleFont = settings.create("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(18, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				subtitleFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(15, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				descriptionFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(14, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				detailsFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);
			}
			break;
			case 3: {
				bodyFontSize = 20;
				lineSpacing = 15;
				padding = 10;
				Config2 config = Config2.create(32, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				titleFont = settings.create("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(26, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				subtitleFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(24, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				descriptionFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(22, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				detailsFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);
			}
			break;
			// Size classes 4 and 5 share the largest settings.
			case 4:
			case 5: {
				bodyFontSize = 25;
				lineSpacing = 15;
				padding = 10;
				Config2 config = Config2.create(42, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				titleFont = settings.create("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(36, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				subtitleFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(34, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				descriptionFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(30, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				detailsFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);
			}
			break;
			default: {
				bodyFontSize = 12;
				lineSpacing = 15;
				padding = 10;
				Config2 config = Config2.create(15, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				titleFont = settings.create("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(13, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				subtitleFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(12, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				descriptionFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);

				config = Config2.create(11, Colors.TRANSPARENT_BLUE, 0, null, false, -1, -1, null);
				detailsFont = new BitmapFontHolder("fonts/Montserrat-Regular.ttf", config);
			}
		}
	}

	public void getPriority(TextSections sections) {
		Map<Section, Map<Integer, ArrayList<String>>> textBlocks = sections.sections;
		Map<Integer, ArrayList<String>> titles = textBlocks.get(Section.TITLE);
		Map<Integer, ArrayList<String>> subtitles = textBlocks.get(Section.SUBTITLE);
		Map<Integer, ArrayList<String>> descriptions = textBlocks.get(Section.DESCRIPTION);
		Map<Integer, ArrayList<String>> details = textBlocks.get(Section.DETAILS);

		// All four sections must have a map, since each key set is read. The result is the highest
		// index in any of them: keys {0, 2} and {1} give 2, and the loop then visits 2, 1 and 0,
		// skipping sections with no entry at an index.
		int lines = (Math.max(VectorUtils.maxInt(titles.keySet()),
						Math.max(VectorUtils.maxInt(subtitles.keySet()),
								Math.max(VectorUtils.maxInt(descriptions.keySet()),
										VectorUtils.maxInt(details.keySet())))));

		// The stack starts a tenth of the screen height down: 1080 gives 108, and with lineSpacing
		// 15 the first label lands at 123.
		float stackTop = Closeables.getScreenMetrics().getHeight() / 10.0F;
		int stackAccumulator = lineSpacing;

		Color2 transparent = Colors.CLEAR;
		// Every branch sets padding to 10, so the panel's left edge is 65, ten units left of the
		// label x.
		float left = 75 - padding;
		TextStyle style = this.style;
		float maxX = style.maxX;
		float margin = 0;
		style.minX = Math.min(left, style.minX);
		// stackAccumulator still equals lineSpacing here, so in the example above the top edge is
		// 108 - 15 = 93.
		style.minY = stackTop - stackAccumulator - margin;
		style.maxX = Math.max(maxX, style.maxX);
		style.maxY = margin + style.maxY;
		style.color = transparent;

		// Slot index passed to addLabel; it rises once per label and once more per heading gap.
		int gLineCount = 0;

		// indices are walked from the highest down; within one index details come first, titles last
		for (int i = lines; i >= 0; i--) {

			ArrayList<String> infoLines = details.get(i);
			ArrayList<String> descLines = descriptions.get(i);
			ArrayList<String> subtitleLines = subtitles.get(i);
			ArrayList<String> titleLines = titles.get(i);

			if (infoLines != null) {
				for (String line : infoLines) {
					TextLayout label = new TextLayout();
					label.settings = detailsFont;

					label.text = line;

					// The y value is taken before addLabel, and the offset then grows by the
					// returned height dims[1], so each label follows the one before it.
					label.setSize(75, stackTop + stackAccumulator);

					float[] dims = addLabel(gLineCount, label);
					gLineCount++;

					stackAccumulator += dims[1];
				}
			}
			if (descLines != null) {
				for (String line : descLines) {
					TextLayout label = new TextLayout();
					label.settings = descriptionFont;
					label.text = line;
					label.setSize(75, stackTop + stackAccumulator);

					float[] dims = addLabel(gLineCount, label);
					gLineCount++;

					stackAccumulator += dims[1];
				}
			}

			// A heading group costs one empty slot and 3 units of offset and panel growth. For
			// example, at an index with one detail line and one title line, the detail takes slot
			// 0, the gap takes slot 1 and the title takes slot 2.
			if (titleLines != null || subtitleLines != null) {
				gLineCount++;
				stackAccumulator += 3;
				grow(this.style.maxX, 3);
			}

			if (subtitleLines != null) {
				for (String line : subtitleLines) {
					TextLayout label = new TextLayout();
					label.settings = subtitleFont;

					label.text = line;

					label.setSize(75, stackTop + stackAccumulator);

					float[] dims = addLabel(gLineCount, label);
					gLineCount++;

					// Subtitles add 3 extra units after each line, unlike the other sections.
					stackAccumulator += dims[1] + 3;
				}
			}

			if (titleLines != null) {
				for (String line : titleLines) {
					TextLayout label = new TextLayout();
					label.settings = titleFont;

					label.text = line;

					label.setSize(75, stackTop + stackAccumulator);

					float[] dims = addLabel(gLineCount, label);
					gLineCount++;

					stackAccumulator += dims[1];
				}
			}
		}

		getPriority(TextImage.defaultColor);

		// The title font is created after diffuseTex.quality is set to bodyFontSize, and threshold
		// is cleared afterwards. Because this config is the same object passed to the superclass,
		// both writes stay on it. The label sits at a fixed 75, 50 under key 50, apart from the
		// stacked offsets.
		if (sections.hasTitle) {
			diffuseTex.quality = bodyFontSize;
			diffuseTex.setDiffuse(1, null);
			String title = sections.title;
			TextLayout label = new TextLayout();
			label.settings = ((ResourceFactory) fontLoader).create("fonts/Montserrat-Regular.ttf", diffuseTex);
			Color2 bodyColor = Colors.WHITE;
			((BitmapFontHolder) label.settings).font
					.setColor(bodyColor.red, bodyColor.green, bodyColor.blue, bodyColor.alpha);
			Vector22 bounds = label.size;
			bounds.x = 75;
			bounds.y = 50;
			label.text = title;
			labels.put(50, label);
			diffuseTex.threshold = 0;
		}

		// One last 3-unit growth runs after all sections, whether or not any were laid out.
		grow(this.style.maxX, 3);

		// Zero width and height make drawBackground skip the panel; a visible panel instead grows
		// by padding on the second axis.
		if (!sections.visible) {
			this.style.maxX = 0;
			this.style.maxY = 0;
		}
		else {
			grow(0, padding);
		}
	}

	public void renderEntries(Renderer spriteBatch) {
		// Glyph textures are drawn before labels, so text appears on top of them.
		Iterator<Glyph> iterator = glyphs.iterator();
		while (iterator.hasNext()) {
			Glyph entry = iterator.next();
			// The tint is reset to opaque white before each texture, so textures draw unshaded
			// whatever colour the renderer had.
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.drawTexture(entry.texture, entry.x, entry.y, entry.width, entry.height);
		}

		for (TextLayout label : labels.values()) {
			((BitmapFontHolder) label.settings).setScale(fontScale);
			spriteBatch.drawText(label.settings, label.text, label.size.x, label.size.y);
		}
	}

	public void drawBackground(Renderer spriteBatch) {
		// A zero width or height, as set when the sections are hidden, draws nothing. Infinite
		// minimum coordinates also return before any drawing.
		if (style.maxX != 0 && style.maxY != 0) {
			if (Float.isInfinite(style.minX) || Float.isInfinite(style.minY)) {
				return;
			}
			spriteBatch.drawRect(style.color);
			((SpriteRenderer) spriteBatch).shapeRenderer.rect(style.minX, style.minY, style.maxX,
					style.maxY);
		}
	}
}

package app.ui.widget.element;

import d.a.e.a.array.InnerArray;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.ecs.core.EngineRegistry;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;
import app.model.loader.ResourceFactory;
import app.render.pass2.Renderer;
import app.render.scene.BitmapFontHolder;
import app.render.scene.SpriteRenderer;
import app.render.shader.settings.SettingsMarker;
import app.render.shader.settings.ShaderSettings;
import app.ui.label.TextLayout;
import app.ui.widget.Widget;
import app.ui.widget.WidgetSystem;
import app.ui.widget.WidgetSystem.WidgetFactory;
import scene.texture.Texture2;

import java.util.HashMap;
import java.util.Map;

/**
 * A widget that draws {@link Glyph} textures and {@link TextLayout} labels
 * over a background rectangle.
 */
public class TextImage
		extends Widget <TextImage.TextImageOption> {

		public static final long typeId;

		static {
				typeId = register("TextImage2D", new TextImageFactory());
				// defaultColor is assigned here and declared further down; Java allows this in a
				// static initializer.
				defaultColor = new Color2(Float.valueOf(0.8F), Float.valueOf(0.8F), Float.valueOf(0.8F), Float.valueOf(0.6F));
		} public final Map <Integer, TextLayout> labels = new HashMap <> ();
		public final InnerArray <Glyph> glyphs = new InnerArray <> (16);
		public final TextStyle style;
		public float scale;

		public TextImage (TextStyle style, float scale) {
				this.style = style;
				this.scale = scale;
		}

		public static final Color2 defaultColor;

		public TextLayout getLabel (int hashCode) {
				return labels.get(hashCode);
		}

		/**
		 * Draws all {@link Glyph}s and labels.
		 */
		@Override
		public void drawContent (final Renderer renderer) {
				// The color is reset to opaque white before each glyph so the texture is drawn
				// untinted.
				for (Glyph glyph : glyphs) {
						renderer.setColor(1, 1, 1, 1);
						renderer.drawTexture(glyph.texture, glyph.x, glyph.y, glyph.width, glyph.height);
				}
				for (TextLayout label : labels.values()) {
						((BitmapFontHolder) label.settings).setScale(scale);
						renderer.drawText(label.settings, label.text, label.size.x, label.size.y);
				}
		}

		@Override
		public void reset () {
				style.reset();
		}

		@Override
		public Vector22 getSize () {
				// Starts at MAX_VALUE for the minimum and 0 for the maximum, so with no glyphs or
				// labels the result is 0 - MAX_VALUE on each axis.
				final Vector22 borders = new Vector22(Float.valueOf(Float.MAX_VALUE));
				final Vector22 maxSize = new Vector22(Float.valueOf(0.0F));
				for (Glyph glyph : glyphs) {
						float x = Float.min(glyph.x, borders.x);
						float y = Float.min(glyph.y, borders.y);
						borders.x = x;
						borders.y = y;
						x = Float.max(glyph.x + glyph.width, maxSize.x);
						y = Float.max(glyph.y + glyph.height, maxSize.y);
						maxSize.x = x;
						maxSize.y = y;
				}
				for (TextLayout label : labels.values()) {
						// measure returns width at index 0 and height at index 1; label.size holds
						// the drawing position.
						float[] bounds = label.measure();
						float x = Float.min(label.size.x, borders.x);
						float y = Float.min(label.size.y, borders.y);
						borders.x = x;
						borders.y = y;
						x = Float.max(label.size.x + bounds[0], maxSize.x);
						y = Float.max(label.size.y + bounds[1], maxSize.y);
						maxSize.x = x;
						maxSize.y = y;
				}
				float x2 = borders.x;
				float y2 = borders.y;
				// Subtracting the minimum corner turns the far corner into a size; glyphs spanning
				// 10..50 give a width of 40.
				maxSize.x -= x2;
				maxSize.y -= y2;
				return maxSize;
		}

		/**
		 * Draws the background rectangle if its bounds are set.
		 */
		@Override
		public void drawBackground (final Renderer renderer) {
				// The rectangle is skipped while the style is still in its reset state, where minX
				// is infinite and maxX and maxY are zero; maxX and maxY are passed as width and
				// height.
				if (style.maxX == 0 || style.maxY == 0 || Float.isInfinite(style.minX) || Float.isInfinite(style.minY)) {
						return;
				}
				renderer.drawRect(style.color);
				((SpriteRenderer) renderer).shapeRenderer.rect(style.minX, style.minY, style.maxX, style.maxY);
		}

		@Override
		public boolean contains (final float x, final float y) {
				return false;
		}

		/**
		 * A {@link Texture2} drawn at a position and size; loaded from the path in {@link #text} when missing.
		 */
		public static class Glyph {
				public Texture2 texture;
				public String text;
				public int x, y;
				public int width, height;
		}

		/**
		 * The color and rectangle of the background.
		 */
		public static class TextStyle {
				public Color2 color = Colors.TRANSPARENT_BLUE;
				/**
				 * Infinite minX marks the rectangle as not set; drawBackground tests for it.
				 */
				public float minX = Float.POSITIVE_INFINITY, minY = 0;
				public float maxX = 0, maxY = 0;

				public void reset () {
						color = Colors.TRANSPARENT_BLUE;
						minX = Float.POSITIVE_INFINITY;
						minY = 0;
						maxX = 0;
						maxY = 0;
				}
		}

		public static class TextImageOption
				extends ComponentConfig <Long> {
				public final SettingsMarker fontLoader = EngineRegistry.get(SettingsMarker.class);
				public final Map <Integer, TextLayout> labels = new HashMap <> ();
				public final InnerArray <Glyph> glyphs = new InnerArray <> (16);
				public final TextStyle style = new TextStyle();
				public int padding = 10, lineSpacing = 15;
				public float fontScale = 1;
				public final ShaderSettings font;

				public TextImageOption (String path, ShaderSettings.Config2 params) {
						super(typeId, WidgetSystem.componentType);
						Color2 color = Colors.WHITE;
						font = ((ResourceFactory) fontLoader).create(path, params);
				}

				/**
				 * Adds a label and grows the background bounds by its padded size.
				 * If the added {@link TextLayout} has no {@link ShaderSettings}, it is set to {@link #font}.
				 *
				 * @return the padded width and height of the label
				 */
				public float[] addLabel (int wrap, TextLayout label) {
						if (label.settings == null) {
								label.settings = font;
						}
						final float[] bounds = label.measure();
						labels.put(wrap, label);
						// The width keeps the widest padded label while the height adds up, so
						// labels stack vertically; two 100x20 labels with padding 10 give 110 by
						// 60.
						grow(padding + bounds[0], padding + bounds[1]);
						return new float[] { bounds[0] + padding, bounds[1] + padding };
				}

				public void clear () {
						labels.clear();
						glyphs.clear();
						style.reset();
				}

				/**
				 * Grows the background bounds by a width and a height.
				 *
				 * @param width  to grow
				 * @param height to grow
				 */
				public void grow (float width, float height) {
						style.maxX = Math.max(width, style.maxX);
						style.maxY += height;
				}

				public void getPriority (Color2 color) {
						for (TextLayout label : labels.values()) {
								((BitmapFontHolder) label.settings).font.setColor(color.alpha, color.red, color.green, color.blue);
						}
				}
		}

		/**
		 * Creates a {@link TextImage} from a {@link TextImageOption}, loading
		 * the textures of its {@link Glyph}s that are not loaded yet.
		 */
		public static class TextImageFactory
				implements WidgetFactory {
				@Override
				public Component create (ComponentManager self, ComponentConfig option) {
						TextImageOption o = (TextImageOption) option;

						// load textures if none has been provided already
						for (Glyph g : o.glyphs) {
								// Glyphs are loaded synchronously, one blocking finishLoading per
								// glyph; a zero width or height is replaced by the texture's own
								// size.
								if (g.texture == null && g.text != null) {
										self.componentFactory.load(g.text, Texture2.class);
										self.componentFactory.finishLoading();
										g.texture = self.componentFactory.getTyped(g.text, Texture2.class);
										g.texture.setFilter(Texture2.TextureFilter.LINEAR, Texture2.TextureFilter.LINEAR);
										if (g.width == 0) {
												g.width = g.texture.getWidth();
										}
										if (g.height == 0) {
												g.height = g.texture.getHeight();
										}
								}
						}

						// The widget shares the option's style object, so reset on the widget also
						// clears the option's style.
						TextImage widget = new TextImage(o.style, o.fontScale);
						// The glyph objects are shared with the option, not copied.
						widget.glyphs.addAll(o.glyphs);
						widget.labels.putAll(o.labels);
						return widget;
				}
		}
}

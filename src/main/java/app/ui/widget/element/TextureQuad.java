/*
 * Widget that draws a loaded texture at its position with a fixed width and height, draws no
 * background and never reports a hit. TextureQuadFactory loads the option's path with its load
 * config, waits for loading to finish, then chooses the size from the texture and the option's
 * scale.
 */
package app.ui.widget.element;

import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.math.vector.vec2.Vector22;
import app.render.pass2.Renderer;
import app.ui.widget.Widget;
import app.ui.widget.WidgetSystem;
import app.ui.widget.WidgetSystem.WidgetFactory;
import engine.loading.params.ModelLoadConfig;
import scene.texture.Texture2;

/**
 * A widget that draws a {@link scene.texture.Texture2}, optionally scaled to a height
 * while keeping its aspect ratio.
 */
public class TextureQuad
		extends Widget {
		public static final long typeId;

		static {
				typeId = register("TextureQuad2D", new TextureQuadFactory());
		}

		public final Texture2 texture;
		public final int width, height;

		public TextureQuad (final Texture2 texture, final int width, final int height) {
				this.texture = texture;
				this.width = width;
				this.height = height;
		}

		@Override
		public void reset () {
		}

		/**
		 * The size is fixed at construction and does not follow later changes to the texture.
		 */
		@Override
		public Vector22 getSize () {
				return new Vector22((float) width, (float) height);
		}

		@Override
		public void drawBackground (final Renderer renderer) {

		}

		@Override
		public void drawContent (final Renderer renderer) {
				renderer.setColor(1, 1, 1, 1);
				renderer.drawTexture(
						texture, position.x, position.y, width, height);
		}

		@Override
		public boolean contains (final float x, final float y) {
				return false;
		}

		public static class TextureQuadFactory
				implements WidgetFactory {
				@Override
				public Component create (final ComponentManager self, final ComponentConfig option) {
						final TextureQuadOption o = (TextureQuadOption) option;
						self.componentFactory.loadWithParams(o.path, Texture2.class, o.filter);
						// create waits on finishLoading here before getTyped reads the texture, so
						// each factory call blocks until loading is done.
						self.componentFactory.finishLoading();
						final Texture2 texture =
								self.componentFactory.getTyped(o.path, Texture2.class);
						// A zero scale keeps the texture's own size. Any other scale is taken as
						// the height, and the width follows the aspect ratio. For example, a
						// 200x100 texture with scale 50 gives a ratio of 2.0 and a 100x50 quad,
						// and both casts truncate toward zero.
						if (o.scale == 0) {
								return new TextureQuad(texture, texture.getWidth(), texture.getHeight());
						} else {
								float ratio = (float) texture.getWidth() / (float) texture.getHeight();
								return new TextureQuad(texture, (int) (o.scale * ratio), (int) o.scale);
						}
				}
		}

		public static class TextureQuadOption
				extends ComponentConfig <Long> {
				public final String path;
				public final ModelLoadConfig filter;
				/**
				 * The constructor does not set scale, so it stays 0 and the texture's own size is
				 * used unless the caller assigns it before create.
				 */
				public float scale;

				public TextureQuadOption (String path, ModelLoadConfig self) {
						super(typeId, WidgetSystem.componentType);
						this.path = path;
						this.filter = self;
				}
		}
}

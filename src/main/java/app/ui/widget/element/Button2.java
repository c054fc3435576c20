/*
 * Button widget that draws its texture inside a frame 3 pixels wider on each side and hit-tests
 * against that framed rectangle. It registers under its own name when the class loads, and
 * ButtonFactory builds it from the texture in a ButtonOption. Bounds are only updated in
 * setPosition, so contains and getSize reflect the last setPosition call and not direct writes to
 * position.
 */
package app.ui.widget.element;

import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Colors;
import app.render.pass2.Renderer;
import app.render.scene.SpriteRenderer;
import app.ui.widget.Widget;
import app.ui.widget.WidgetSystem;
import app.ui.widget.WidgetSystem.WidgetFactory;
import model.config.Bounds;
import scene.texture.Texture2;

public class Button2
		extends Widget <Button2.ButtonOption> {
		public static final long typeId;

		static {
				typeId = register("Button2D", new ButtonFactory());
		}

		public final Bounds bounds = new Bounds();
		public Texture2 texture;

		public Button2 (final Texture2 texture) {
				this.texture = texture;
		}

		/**
		 * Swapping the texture leaves bounds at the old texture's size until setPosition runs
		 * again.
		 */
		public void setTexture (final ButtonOption option) {
				this.texture = option.texture;
		}

		@Override
		public void reset () {
		}

		@Override
		public Vector22 getSize () {
				return new Vector22(bounds.width, bounds.height);
		}

		@Override
		public void drawBackground (final Renderer renderer) {
				// The outer rectangle is 6 larger than the texture and offset by 3: a 32x32
				// texture at (10,10) gives a 38x38 frame from (7,7). The white rectangle then
				// covers the texture area exactly.
				renderer.drawRect(Colors.TRANSPARENT_BLUE);
				((SpriteRenderer) renderer).shapeRenderer.rect(
						position.x - 3, position.y - 3, texture.getWidth() + 6, texture.getHeight() + 6);
				renderer.drawRect(Colors.WHITE);
				((SpriteRenderer) renderer).shapeRenderer.rect(
						position.x, position.y, texture.getWidth(), texture.getHeight());
		}

		@Override
		public void drawContent (final Renderer renderer) {
				renderer.drawRect(Colors.TRANSPARENT_BLUE);
				renderer.drawTexture(
						texture, position.x, position.y, texture.getWidth(), texture.getHeight());
				renderer.setColor(1, 1, 1, 1);
		}

		@Override
		public void setPosition (final float x, final float y) {
				position.x = x;
				position.y = y;
				// Bounds match the outer frame drawn in drawBackground, so clicks on the 3-pixel
				// border count as hits.
				bounds.x = position.x - 3;
				bounds.y = position.y - 3;
				bounds.width = texture.getWidth() + 6;
				bounds.height = texture.getHeight() + 6;
		}

		@Override
		public boolean contains (final float x, final float y) {
				// Both edges are inclusive: with x=7 and width 38, both x=7 and x=45 are inside.
				if (bounds.x <= x && bounds.x + bounds.width >= x) {
						return bounds.y <= y && bounds.y + bounds.height >= y;
				} else return false;
		}

		public static class ButtonFactory
				implements WidgetFactory {
				@Override
				public Component create (final ComponentManager self, final ComponentConfig option) {
						final ButtonOption o = (ButtonOption) option;
						return new Button2(o.texture);
				}
		}

		public static class ButtonOption
				extends ComponentConfig <Long> {
				public final Texture2 texture;

				public ButtonOption (final Texture2 texture) {
						super(typeId, WidgetSystem.componentType);
						this.texture = texture;
				}
		}
}

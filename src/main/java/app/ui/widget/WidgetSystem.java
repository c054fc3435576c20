package app.ui.widget;

import app.ecs.core.Component;
import app.ecs.core.ComponentContainer;
import app.ecs.core.ComponentManager.ComponentFactory;
import app.ecs.core.EngineRegistry;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.ecs.core.EntitySystem;
import d.a.e.a.array.InnerArray;
import app.render.pass2.RenderPass;
import app.render.pass2.Renderer;
import app.render.scene.SpriteRenderer;
import app.render.shader4.UnexpectedArgumentException;
import d.a.e.a.asset.Loader;
import d.a.e.a.asset.Resolver;

import java.util.HashMap;

import static com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA;
import static com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA;

/**
 * An {@link EntitySystem} that creates, renders and disposes {@link Widget}s.
 */
public class WidgetSystem extends EntitySystem {
		public static final InnerArray <String> names = new InnerArray <> (16);
		public static final HashMap <Long, WidgetFactory> factories = new HashMap <> ();

		static {
				// Registering the constructor in the static initializer makes this system's index
				// in EngineRegistry.factories its component type; the index is taken right after
				// the add, so it is size minus one.
				final EngineRegistry.EngineFactory factory = WidgetSystem::new;
				EngineRegistry.factories.add(factory);
				componentType = EngineRegistry.factories.size - 1;
		} public static final int componentType;

		public WidgetSystem (Resolver resolver, Loader loader) {
				super(resolver, loader);
				renderer.finish();
		}

		public final Renderer renderer = EngineRegistry.get(Renderer.class);

		@Override
		public void disposeAll () {
				super.disposeAll();
				final SpriteRenderer spriteRenderer = (SpriteRenderer) renderer;
				spriteRenderer.shapeRenderer.dispose();
				spriteRenderer.spriteBatch.dispose();
		}

		/**
		 * Removes all {@link Widget}s from the entity and disposes them.
		 */
		@Override
		public void attachTo (ComponentContainer entity) {
				// Widgets are removed one at a time from the head until the entity's list is
				// empty; a widget is disposed only when both the entity and this system held it.
				final InnerArray <?> components = entity.getComponent(componentType);
				while (!components.isEmpty()) {
						final Widget <?> c = (Widget <?>) components.get(0);
						if (entity.removeComponent(c) && this.components.remove(c)) {
								c.dispose();
						}
				}
		}

		/**
		 * Creates a new {@link Component} from the {@link ComponentConfig}, resets it and adds it to the entity
		 */
		@Override
		public void addComponent (ComponentConfig option, ComponentContainer entity) {
				// The option key is the widget's type bit returned by Widget.register, and it
				// looks up the factory stored under that bit.
				final ComponentFactory factory = getFactory(option.key);
				final Widget <?> widget = (Widget <?>) factory.create(this, option);
				// The widget is tracked by this system before being reset and attached, so it will
				// be drawn on the next update.
				components.add(widget);
				widget.reset();
				entity.addNewComponent(widget);
		}

		/**
		 * @return an integer type representing the type of {@link Component}s that an {@link EntitySystem} manages.
		 */
		@Override
		public int size () {
				// Returns the registry index taken in the static initializer, not a count of
				// components.
				return componentType;
		}

		/**
		 * Looks up the registered {@link ComponentFactory}
		 *
		 * @param key a representation of a {@link Component}
		 */
		@Override
		public ComponentFactory getFactory (Object key) {
				// The key must be a Long; a key with no registered factory returns null.
				return factories.get((Long) key);
		}

		/**
		 * Resizes the projection by screen width and height
		 *
		 * @param width  the width of the viewport
		 * @param height the height of the viewport
		 */
		@Override
		public void resize (int width, int height) {
				super.resize(width, height);
				final SpriteRenderer spriteRenderer = (SpriteRenderer) renderer;
				// The projection follows the viewport in pixels, with its origin at the bottom
				// left, and is pushed to both the shape renderer and the batch so shapes and
				// textures line up.
				spriteRenderer.projection.setToOrtho2D(0, 0, width, height);
				spriteRenderer.shapeRenderer.setProjectionMatrix(spriteRenderer.projection);
				spriteRenderer.spriteBatch.setProjectionMatrix(spriteRenderer.projection);
		}

		/**
		 * Updates all {@link Widget} children of the {@link EntitySystem}
		 * <p>
		 * First iteration renders {@link Widget#drawBackground} over all {@link Component}s.
		 * Second iteration renders {@link Widget#drawContent} over all {@link Component}s.</p>
		 *
		 * @param renderPass the current {@link RenderPass}
		 */
		@SuppressWarnings({ "SuspiciousNameCombination", "unchecked" })
		@Override
		public void updateEntity (RenderPass renderPass, boolean canRemove) {
				// All backgrounds are drawn in one shape pass before any content, so content
				// always sits on top of every background, not only on its own.
				try {
						// draw widget backgrounds
						renderer.begin();
						((SpriteRenderer) renderer).renderContext.setBlending(true, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
						// Hidden widgets are skipped in both passes.
						for (Widget<?> widget : (InnerArray<Widget <?>>) components) {
								if (!widget.isVisible()) continue;
								widget.drawBackground(renderer);
						}
						renderer.reset();

						// draw widget contents
						renderer.end();
						((SpriteRenderer) renderer).renderContext.setBlending(true, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
						for (Widget<?> widget : (InnerArray<Widget <?>>) components) {
								if (!widget.isVisible()) continue;
								widget.drawContent(renderer);
						}
						renderer.flush();
				} catch (UnexpectedArgumentException e) {
						// A failed pass is printed and dropped, so one bad frame does not stop the
						// loop.
						e.printStackTrace();
				}
		}

		public interface WidgetFactory <
														Instance extends Widget,
														Option extends ComponentConfig <Long>
														>
				extends ComponentFactory <Widget, Instance, Long, Option> {
		}
}

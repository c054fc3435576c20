/*
 * Abstract base for the widgets that WidgetSystem draws: each keeps a visibility flag and a screen
 * position, while subclasses supply size, hit testing, reset and the two draw steps. The static
 * register method gives each widget name a one-bit type id and stores its factory in
 * WidgetSystem's shared static tables.
 */
package app.ui.widget;

import app.ecs.core.EngineRegistry.ComponentConfig;
import app.ecs.core.EntitySystem;
import app.math.vector.vec2.Vector22;
import app.render.pass2.Renderer;
import app.ui.widget.WidgetSystem.WidgetFactory;

public abstract class Widget <Option extends ComponentConfig <Long>>
		implements EntitySystem.EntityResizeListener {
		public boolean visible = true;
		public Vector22 position = new Vector22();

		public Widget () {
		}

		public static <Instance extends Widget, Option extends ComponentConfig <Long>> long register (
				final String name,
				final WidgetFactory <Instance, Option> factory) {
				// A name that is already registered returns the bit for its existing index, and
				// the factory passed in is not stored, so the first factory for a name stays in
				// use.
				final int index = WidgetSystem.names.indexOf(name);
				if (index < 0) {
						// The shift is taken before the name is added, so each name gets the bit
						// matching its index in the names list: 0, 1 and so on.
						final long typeId = 1L << WidgetSystem.names.size;
						WidgetSystem.names.add(name);
						WidgetSystem.factories.put(typeId, factory);
						return typeId;
				} else return 1L << index;
		}

		public void setPosition (final float x, final float y) {
				position.x = x;
				position.y = y;
		}

		public boolean isVisible () {
				return visible;
		}

		public abstract Vector22 getSize ();

		public abstract void drawBackground (Renderer renderer);

		public abstract void drawContent (Renderer renderer);

		public abstract boolean contains (float x, float y);

		public abstract void reset ();

		@Override
		public void dispose () {
		}

		@Override
		public void onPause () {
				visible = true;
		}

		@Override
		public void onResume () {
		}

		/**
		 * A created widget starts hidden even though the field defaults to true; of the lifecycle
		 * calls here, only onPause makes it visible again, and onResume leaves the flag as it is.
		 */
		@Override
		public void onCreate () {
				visible = false;
		}

		@Override
		public void resize (final int width, final int height) {
		}
}

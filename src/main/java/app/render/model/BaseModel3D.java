/*
 * Abstract scene component for models known by a name: the constructor hands the source's material
 * to SceneComponent, and dispose runs the parent teardown first, then the subclass's load hook.
 */
package app.render.model;

import app.ecs.core.ComponentManager;
import app.render.scene2.SceneComponent;
import scene.MaterialSource;

public abstract class BaseModel3D extends SceneComponent {
	
	public final String name;
	
	public BaseModel3D(final String name, final MaterialSource modelSourceIn, final ComponentManager<Long, SceneComponent> componentManager) {
		super(modelSourceIn.getMaterial(), componentManager);
		this.name = name;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		load();
	}
	
	// called on dispose to release the model loaded under this name
	public abstract void load();
}

/*
 * An abstract base that only forwards a material wrapper and a component manager to
 * SceneComponent; Sphere3D extends it.
 */
package app.render.shape.primitive;

import app.ecs.core.ComponentManager;
import app.render.scene2.SceneComponent;
import scene.material.MaterialWrapper;

public abstract class Primitive3D extends SceneComponent {
    public Primitive3D(final MaterialWrapper model, final ComponentManager<Long, SceneComponent> engine) {
        super(model, engine);
    }
}

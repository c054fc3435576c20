package app.model.builder;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import scene.component.type.VertexAttributes2;

/**
 * Holds a ModelBuilder only; it adds no build methods of its own.
 */
public final class ModelSourceImpl implements VertexAttributes2 {
    public final ModelBuilder modelBuilder;

    public ModelSourceImpl() {
        this.modelBuilder = new ModelBuilder();
    }
}

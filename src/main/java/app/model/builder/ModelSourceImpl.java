/*
 * Creates its own ModelBuilder at construction and exposes it through a public final field.
 */
package app.model.builder;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import scene.component.type.ModelSource;

public final class ModelSourceImpl implements ModelSource {
    public final ModelBuilder modelBuilder;

    public ModelSourceImpl() {
        this.modelBuilder = new ModelBuilder();
    }
}

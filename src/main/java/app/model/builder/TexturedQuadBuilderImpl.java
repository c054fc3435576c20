/*
 * Creates its own ModelBuilder at construction and exposes it through a public final field.
 */
package app.model.builder;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import scene.component.type.MaterialComponent;

public final class TexturedQuadBuilderImpl implements MaterialComponent {
    public final ModelBuilder modelBuilder;

    public TexturedQuadBuilderImpl() {
        this.modelBuilder = new ModelBuilder();
    }
}

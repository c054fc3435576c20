/*
 * Creates a ModelBuilder at construction and keeps it in a public, non-final field that callers
 * may replace.
 */
package app.model.builder;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import scene.component.type.ModelComponent;

public final class PlainModelSourceImpl implements ModelComponent {
    public ModelBuilder modelBuilder;

    public PlainModelSourceImpl() {
        this.modelBuilder = new ModelBuilder();
    }
}

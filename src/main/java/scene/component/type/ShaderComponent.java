package scene.component.type;

import com.badlogic.gdx.graphics.g3d.Material;

import app.math.vector.vec3.Vector32;
import scene.MaterialSource;

/**
 * Used as a key in the component registry; the box builder answers it.
 */
public interface ShaderComponent
{

    /** Builds a box of the given size (and dimensions) with the given material. */
    MaterialSource buildBox(Vector32 size, float width, float height, float depth, Material material);

}

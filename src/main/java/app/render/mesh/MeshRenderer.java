/*
 * Lazily created singleton owning the tracked meshes. reset disposes each mesh before clearing the
 * list, and disposeAll also drops the instance, so the next getInstance makes a new, empty one.
 */
package app.render.mesh;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.utils.Array;

/**
 * Holds the meshes of the surfaces found by AR tracking; reset drops them when tracking restarts.
 */
public class MeshRenderer {

    public static MeshRenderer instance;

    public final Array<Mesh> meshes = new Array<>();

    public static MeshRenderer getInstance() {
        if (instance == null) {
            instance = new MeshRenderer();
        }
        return instance;
    }

    public void reset() {
        for (Mesh mesh : meshes) {
            mesh.dispose();
        }
        meshes.clear();
    }

    public void disposeAll() {
        reset();
        instance = null;
    }
}

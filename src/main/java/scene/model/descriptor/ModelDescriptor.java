/*
 * The paths are kept in an ObjectMap keyed by the six faces. put replaces a face's earlier path,
 * and get and getPath read the same entry, returning null for a face never put. scale starts at 0
 * and intensity at 1.
 */
package scene.model.descriptor;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * One cube map of an environment scene: a file per face, its scale to metres and its intensity.
 */
public class ModelDescriptor {

    public enum SceneItemKey {
        X_POSITIF,
        X_NEGATIF,
        Y_POSITIF,
        Y_NEGATIF,
        Z_POSITIF,
        Z_NEGATIF
    }

    public final ObjectMap<SceneItemKey, String> paths = new ObjectMap<>();
    public float scale;
    public float intensity = 1f;

    public String get(SceneItemKey key) {
        return paths.get(key);
    }

    public String getPath(SceneItemKey key) {
        return paths.get(key);
    }

    public void put(SceneItemKey key, String path) {
        paths.put(key, path);
    }
}

/*
 * Wraps a libGDX Model as a MaterialSource. At construction it computes a bounding box for each
 * mesh; it also lists material ids, looks up vectors by key in materialMap, and hands out a new
 * SceneModel over itself on each getMaterial call. dispose clears both maps and disposes the
 * wrapped model.
 */
package app.model.loader.scene;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.geom.bounds.BoundingBox2;
import app.math.vector.vec2.Vector22;
import d.a.e.a.array.InnerArray;
import scene.MaterialSource;
import scene.material.MaterialWrapper;

import java.util.HashMap;

public class ModelResource implements Disposable, MaterialSource {

    public final String modelId;
    public final boolean autoDispose;
    public final Model model;

    /**
     * Keyed by each mesh's hashCode and filled by calculateBounds.
     */
    public final HashMap<Integer, BoundingBox2> meshBounds = new HashMap<>();

    public final HashMap<String, Vector22> materialMap = new HashMap<>();

    public ModelResource(Model model, String path, boolean owner) {
        new Array<>();
        new Array<>();
        new InnerArray<>(16);
        this.model = model;
        this.modelId = path;
        this.autoDispose = owner;
        // Bounds are computed once here; later mesh changes are not reflected unless
        // calculateBounds runs again.
        calculateBounds();
    }

    @Override
    public MaterialWrapper getMaterial() {
        // Each call builds a new SceneModel, so callers never share one wrapper.
        return new SceneModel(this);
    }

    @Override
    public InnerArray<String> getNames() {
        InnerArray<String> materials = new InnerArray<>(16);
        for (Material material : model.materials) {
            materials.add(material.id);
        }
        return materials;
    }

    @Override
    public Vector22 getVector(String key) {
        // Returns null for a key that has no entry.
        return materialMap.get(key);
    }

    public void calculateBounds() {
        for (Mesh mesh : model.meshes) {
            try {
                // If libGDX cannot compute a mesh's bounds, it throws a GdxRuntimeException; that
                // mesh is left out of meshBounds and the loop continues with the next one.
                BoundingBox bb = mesh.calculateBoundingBox();
                BoundingBox2 box = new BoundingBox2();
                // Extending an empty box to the min and max corners gives a box equal to the
                // libGDX one.
                box.extendTo(bb.min.x, bb.min.y, bb.min.z);
                box.extendTo(bb.max.x, bb.max.y, bb.max.z);
                meshBounds.put(mesh.hashCode(), box);
            } catch (GdxRuntimeException e) {
                continue;
            }
        }
    }

    public Iterable<Node> getNodes() {
        return model.nodes;
    }

    @Override
    public void dispose() {
        this.meshBounds.clear();
        this.materialMap.clear();
        this.model.dispose();
    }
}

/*
 * Wraps a ModelResource in its own ModelInstance and attaches per-instance helpers: bounds
 * computed from the instance's nodes, a backup MaterialScaler filled by collectMaterials, and a
 * ModelDataHandler whose shader key takes its auto-dispose flag from the resource. Vector lookups
 * go to the resource, material matching is handed to a MaterialScaler, and dispose releases the
 * backup scaler.
 */
package app.model.loader.scene;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec2.Vector22;
import app.render.material.MaterialGroup;
import app.render.material.MaterialScaler;
import math.matrix.Matrix42;
import scene.material.MaterialWrapper;
import scene.shader.RenderResource;

/**
 * Binds model instance and extra model parts together.
 */
public final class SceneModel extends MaterialWrapper {
    
    // basic data
    public final ModelInstance instance;
    public final ModelBounds bounds;
    public final MaterialScaler materialBackup = new MaterialScaler("backup");
    public final Matrix42 tracker = new Matrix42();
    public final ModelDataHandler bindings;

    public SceneModel(ModelResource source) {
        super(source);
        this.instance = new ModelInstance(source.model);
        // Must come after the instance assignment, because the ModelBounds constructor reads
        // owner.instance.nodes.
        this.bounds = new ModelBounds(this);
        this.bindings = new ModelDataHandler(this);
        this.bindings.shaderKey.autoDispose = source.autoDispose;
    }

    @Override
    public Vector22 getVector(String name) {
        // The cast throws ClassCastException unless delegate is a ModelResource.
        return ((ModelResource)delegate).getVector(name);
    }

    public void collectMaterials() {
        // Each call appends one group per instance material, so calling it twice leaves two groups
        // per material.
        for (Material material : instance.materials) {
            MaterialGroup group = new MaterialGroup(material);
            materialBackup.groups.add(group);
        }
    }

    @Override
    public void dispose() {
        this.materialBackup.dispose();
    }

    /**
     * Returns the first node whose id or first material id contains "shadow".
     * A shadow node found only among a node's children is returned as well.
     */
    public final Node findShadowNode(Iterable<Node> nodes) {
        for (Node node : nodes) {
            // && binds tighter than ||, so the parts.size check guards first() only within the
            // material test; the search is depth-first, testing a node before its children and
            // finishing earlier siblings' subtrees before later siblings.
            boolean found = node.id.toLowerCase().contains("shadow")
                || node.parts.size > 0 && node.parts.first().material.id.toLowerCase().contains("shadow");
            if (found) {
                return node;
            }
            // A match found in a subtree is returned as the result.
            Node child = findShadowNode(node.getChildren());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean matches(RenderResource material, InnerArray<String> usages) {
        // Throws ClassCastException if material is not a MaterialScaler.
        MaterialScaler scaler = (MaterialScaler)material;
        return scaler.scaleTextures(this.instance.materials, usages, this);
    }
}

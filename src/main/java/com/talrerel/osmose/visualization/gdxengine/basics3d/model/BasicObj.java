/*
 * Base node of a tree of scene objects. Each node gets a fixed parent and root when it is built,
 * builds its transform on top of its parent's matrix, and tracks whether it is visible. Subclasses
 * supply shading, material backup, selection, picking and removal. The path helpers walk from the
 * node up to the root, so the lists they fill start with the node itself.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.command.edit.EditAction;
import app.scene.objects.BasePoint;
import app.render.overlay.RenderVisitor;
import d.a.e.a.array.InnerArray;
import asset.AssetDescriptor2;

import java.util.ArrayList;

public abstract class BasicObj extends PhysicBody {
    /**
     * Null only for a tree's root node.
     */
    public final BasicObj parent;
    /**
     * Set once in the constructor: a node without a parent is its own root, and any other node
     * copies its parent's root, so getRootParent needs no walk up the tree.
     */
    public final BasicObj root;
    public boolean isVisible = true;
    /**
     * Starts as a zero vector; setSplittingDir stores the given vector itself rather than a copy.
     */
    public Vector3 splitting_dir;

    public float getSurface() {
        return 0;
    }

    public abstract boolean applyShade(AssetDescriptor2.RenderResourceDescriptor descriptor);

    public abstract boolean applyShade(AssetDescriptor2.RenderResourceDescriptor descriptor, InnerArray<String> list);

    public abstract void backupMaterials();

    public abstract void clearAll();

    public abstract boolean restoreDefaultMaterials();

    @Override
    public void computePosToCn(Model3D.Orientation orientation) {}

    @Override
    public void centerInstanceToPos(Model3D.Orientation orientation) {}

    public BasicObj(BasicObj node) {
        this.splitting_dir = new Vector3(0, 0, 0);
        this.parent = node;
        if (node == null) {
            this.root = this;
        } else {
            this.root = node.getRootParent();
        }
    }

    public BasicObj getParent() {
        return this.parent;
    }

    /**
     * Appends the node first and then each ancestor. For C under B under root A, the list gains
     * [C, B, A]. The caller's list is not cleared first.
     */
    public void getParentPathReferences(ArrayList<BasicObj> vec) {
        vec.add(this);
        if (getParent() != null) {
            getParent().getParentPathReferences(vec);
        }
    }

    public void getParentPathStrings(ArrayList<String> vec) {
        vec.add(getName());
        if (getParent() != null) {
            getParent().getParentPathStrings(vec);
        }
    }

    public void accept(RenderVisitor visitor) {
        visitor.visit(this);
    }

    public BasicObj getRootParent() {
        return this.root;
    }

    @Override
    public boolean isModular() {
        return false;
    }

    public void setSplittingDir(Vector3 v) {
        this.splitting_dir = v;
    }

    public Vector3 getSplittingDir() {
        return this.splitting_dir;
    }

    public BasePoint asBasePoint() {
        return null;
    }

    /**
     * Local transform is reflection, then translation, rotation and scale, multiplied onto the
     * parent's current matrix (or identity for a root). The parent's matrix must already be
     * updated, or the child inherits a stale one.
     */
    @Override
    public void updateMatrix() {
        Vector3 scale = getScale();
        if (this.parent != null) {
            this.mat.set(this.parent.getMatrix());
        } else {
            this.mat.idt();
        }
        this.mat.mul(getReflection());
        this.mat.translate(getPosition());
        this.mat.rotate(getRotation());
        this.mat.scale(scale.x, scale.y, scale.z);
    }

    public abstract void setPrecisePicking(boolean og);

    public abstract void setCropEffect(boolean og);

    public abstract void setSelection(Pickable.Selection s);

    public boolean getVisibility() {
        return this.isVisible;
    }

    @Override
    public void show() {
        this.isVisible = true;
        ref();
    }

    @Override
    public void hide() {
        this.isVisible = false;
        unRef();
    }

    /**
     * Goes through hide/show rather than flipping the flag, so the matching unRef or ref call also
     * runs.
     */
    public void switchVisiblity() {
        if (this.isVisible) {
            hide();
        } else {
            show();
        }
    }

    public abstract boolean isSelected();

    @Override
    public abstract void remove();

    public abstract void actionAttributes(EditAction _action, String _attributeCode);
}

/*
 * Composite node that forwards shading, material, crop, picking, visibility, selection and edit
 * calls to its children. It caches a local and a world oriented bounding box, which are rebuilt
 * lazily from the children whenever a dirty flag is set. Adding or removing a child, or updating
 * the matrix, marks this node and every composed ancestor dirty. Each instance registers itself
 * with a composed parent and creates an EffectsSimpleObj child that hands its bounds and hulls
 * back to the owner, which is why box and hull aggregation skip that child. Room boxes flatter
 * than a threshold are stretched upward to a default ceiling height.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

import app.collision.obb.ConvexHull;
import app.collision.obb.OrientedBoundingBox;
import app.command.edit.EditAction;
import app.scene.objects.FurnitureObj;
import app.scene.objects.LineBox;
import app.scene.objects.SceneItem;
import app.render.overlay.RenderVisitor;
import app.render.overlay.VectorUtils;
import d.a.e.a.array.InnerArray;
import asset.AssetDescriptor2;
import app.render.scene2.SceneSettings;

import java.util.Map;

/** Composition */
public abstract class ComposedObj extends BasicObj {
    /**
     * Vertical extent added by enlargeRoomBox. TRESHOLD_ISFLOOR is the box height below which a
     * room's box is treated as flat and enlarged.
     */
    public static final int DEFAULT_CEILING_HEIGHT = 3000;
    public static final int TRESHOLD_ISFLOOR = 500;
    public static final int ONE_TURN = 360;
    public final OrientedBoundingBox boundingBox;
    public final OrientedBoundingBox worldBoundingBox;
    public final Array<BasicObj> children;
    /**
     * Starts true so the first bounding-box query builds the boxes. Only getObjectBoundingBox and
     * getWorldBoundingBox clear it, after a rebuild.
     */
    public boolean isBoundingBoxDirty;
    public boolean isCropped;
    public Pickable.Selection selection;
    /**
     * Created only in box render mode or by updateSelectionBox, and kept in children. Code that
     * drops it removes it as a child first.
     */
    public LineBox selectionBox;
    public final EffectsSimpleObj effectsSimpleObj;

    public ComposedObj(BasicObj _parent) {
        super(_parent);
        boundingBox = new OrientedBoundingBox();
        worldBoundingBox = new OrientedBoundingBox();
        children = new Array<>();
        isBoundingBoxDirty = true;
        isCropped = false;
        // The parent's addChild calls setCropEffect on this node, which copies the parent's crop
        // state into isCropped. The effects child added next then inherits that same state.
        if (_parent instanceof ComposedObj) {
            ((ComposedObj) _parent).addChild(this);
        }
        effectsSimpleObj = new EffectsSimpleObj(this);
        // Right after this constructor runs, the effects child is the only entry in children, at
        // index 0.
        addChild(effectsSimpleObj);
    }

    /**
     * The tested expression equals the box's top y, center plus half the size. For center.y 100
     * and size.y 200, the top is 200, so the shift is 200. For center.y -300 and size.y 200, the
     * top is -200, so the shift is 200 + 200 = 400. The box then takes in that point and is
     * extended by the ceiling height.
     */
    public static void enlargeRoomBox(final OrientedBoundingBox box) {
        final float shift = (box.center.y - box.size.y / 2.0f + box.size.y < 0
                ? Math.abs(box.center.y - box.size.y / 2.0f + box.size.y) + box.size.y
                : box.size.y);
        box.includePoint(new Vector3(0, shift, 0));
        box.extendWith(new Vector3(0, DEFAULT_CEILING_HEIGHT, 0));
    }

    @Override
    public void accept(RenderVisitor visitor) {
        visitor.visit(this);
        for (BasicObj child : children) {
            child.accept(visitor);
        }
    }

    @Override
    public void actionAttributes(EditAction _action, String _attributeCode) {
        for (BasicObj child : children) {
            child.actionAttributes(_action, _attributeCode);
        }
    }

    public void addChild(BasicObj node) {
        children.add(node);
        node.setCropEffect(isCropped);
        setBoundingBoxDirty();
    }

    /**
     * Removal is by identity. The node's remove() runs even if it was not found in children.
     */
    public void removeChild(BasicObj node) {
        children.removeValue(node, true);
        node.remove();
        setBoundingBoxDirty();
    }

    public void removeChild(int idx) {
        BasicObj node = children.get(idx);
        children.removeIndex(idx);
        node.remove();
        setBoundingBoxDirty();
    }

    public Array<BasicObj> getChildren() {
        return this.children;
    }

    /**
     * Each pass takes child 0, and removeChild deletes it from the array, so the loop drains
     * children. A null at index 0 ends the loop, and clear() then drops whatever is left. By then
     * clearAll only has to reset this node's two boxes.
     */
    @Override
    public void remove() {
        BasicObj obj;
        while (this.children.size > 0 && ((obj = this.children.get(0)) != null)) {
            removeChild(obj);
        }
        clearAll();
        this.children.clear();
        unRef();
        unRefBody();
    }

    @Override
    public boolean applyShade(AssetDescriptor2.RenderResourceDescriptor descriptor) {
        // Non-short-circuit & so every Shadable child still gets the descriptor after one of them
        // returns false. The result is true only if all of them succeed.
        boolean out = true;
        for (BasicObj child : children) {
            if (child instanceof Shadable) {
                out = out & child.applyShade(descriptor);
            }
        }
        return out;
    }

    @Override
    public boolean applyShade(AssetDescriptor2.RenderResourceDescriptor descriptor, InnerArray<String> meshNames) {
        boolean out = true;
        for (BasicObj child : children) {
            if (child instanceof Shadable) {
                out = out & child.applyShade(descriptor, meshNames);
            }
        }
        return out;
    }

    @Override
    public void backupMaterials() {
        for (BasicObj node : children) {
            if (node instanceof Shadable) {
                node.backupMaterials();
            }
        }
    }

    @Override
    public void clearAll() {
        for (BasicObj node : children) {
            node.clearAll();
        }
        this.boundingBox.reset();
        this.worldBoundingBox.reset();
    }

    @Override
    public boolean restoreDefaultMaterials() {
        boolean out = true;
        for (BasicObj node : children) {
            if (node instanceof Shadable) {
                out = out & node.restoreDefaultMaterials();
            }
        }
        return out;
    }

    @Override
    public boolean isSelected() {
        return this.selection == Pickable.Selection.SELECTED;
    }

    @Override
    public void setSelection(Pickable.Selection s) {
        this.selection = s;
        if (SceneSettings.renderMode == SceneSettings.RenderMode.BOX_MODE) {
            // In box mode the first selection state builds the selection box, the next two drop it
            switch (s.ordinal()) {
                case 1:
                case 2:
                    if (this.selectionBox != null) {
                        removeChild(this.selectionBox);
                        this.selectionBox.remove();
                        this.selectionBox = null;
                    }
                    break;
                case 0:
                    if (this.selectionBox == null) {
                        this.selectionBox = new LineBox(this, getObjectBoundingBox(), SceneSettings.backgroundColor);
                        this.addChild(this.selectionBox);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Outside box mode the state goes to every child, and this node's own selection box is
            // left as it is.
            for (BasicObj node : children) {
                node.setSelection(s);
            }
        }
    }

    /**
     * Only for a selected node. Rebuilds the box from the current bounding box and leaves it
     * hidden until showSelection is called.
     */
    public void updateSelectionBox() {
        if (isSelected()) {
            if (this.selectionBox != null) {
                this.removeChild(this.selectionBox);
                this.selectionBox.remove();
                this.selectionBox = null;
            }
            this.selectionBox = new LineBox(this, this.getObjectBoundingBox(), SceneSettings.backgroundColor);
            this.addChild(this.selectionBox);
            this.selectionBox.hide();
        }
    }

    /** Marks the bounding boxes of this object and of its composed ancestors for recomputation. */
    private void setBoundingBoxDirty() {
        isBoundingBoxDirty = true;
        if (getParent() instanceof ComposedObj) {
            ((ComposedObj) getParent()).setBoundingBoxDirty();
        }
    }

    @Override
    public void setCropEffect(boolean og) {
        this.isCropped = og;
        for (BasicObj child : children) {
            child.setCropEffect(og);
        }
    }

    @Override
    public void setPrecisePicking(boolean og) {
        for (BasicObj n : children) {
            n.setPrecisePicking(og);
        }
    }

    @Override
    public void show() {
        super.show();
        for (BasicObj child : children) {
            child.show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        for (BasicObj child : children) {
            child.hide();
        }
    }

    public void hideSelection() {
        if (this.selectionBox != null && this.selectionBox.getVisibility()) {
            this.selectionBox.hide();
        }
    }

    public void showSelection() {
        if (this.selectionBox != null && !this.selectionBox.getVisibility()) {
            this.selectionBox.show();
        }
    }

    public void refreshSelection() {
        this.setSelection(this.selection);
    }

    @Override
    public void updateMatrix() {
        // The own matrix is computed first because each child's updateMatrix reads it. The boxes
        // are marked dirty because the world box is derived from this.mat.
        super.updateMatrix();
        for (int i = 0; i < children.size; i++) {
            final BasicObj object = children.get(i);
            if (object != null) {
                object.updateMatrix();
            }
        }
        setBoundingBoxDirty();
    }

    /**
     * Each child's object box is copied and placed in this node's space by the child's reflection,
     * position, rotation and scale, leaving out this node's matrix. Only boxes with volume are
     * merged, except that a flat child box is accepted while the accumulated box is still empty.
     * The world box is then the local box moved by this.mat, with its offset set to this node's
     * position.
     */
    public void updateBoundingBoxes() {
        /** Local Bounding Box */
        Matrix4 mat = new Matrix4();
        this.boundingBox.reset();
        for (BasicObj child : children) {
            // The effects child must be skipped. Its getObjectBoundingBox calls back into this
            // node while the dirty flag is still set, which would start the rebuild again without
            // end.
            if (child != this.effectsSimpleObj && child.asBasePoint() == null) {
                final OrientedBoundingBox childBB = child.getObjectBoundingBox().copy();
                mat.set(child.getReflection());
                mat.translate(child.getPosition());
                mat.rotate(child.getRotation());
                mat.scale(child.getScale().x, child.getScale().y, child.getScale().z);
                childBB.transformBy(mat);

                if (childBB.hasVolume() || (this.boundingBox.isEmpty() && childBB.isEmpty())) {
                    this.boundingBox.merge(childBB);
                }
            }
        }
        if (isARoom() && boundingBox.size.y < TRESHOLD_ISFLOOR) {
            enlargeRoomBox(boundingBox);
        }

        this.worldBoundingBox.copyFrom(this.boundingBox);
        this.worldBoundingBox.transformBy(this.mat);
        this.worldBoundingBox.offset.set(this.getPosition());
    }

    @Override
    public OrientedBoundingBox getObjectBoundingBox() {
        if (isBoundingBoxDirty) {
            updateBoundingBoxes();
            isBoundingBoxDirty = false;
        }
        return boundingBox;
    }

    @Override
    public ConvexHull getObjectHull() {
        // Each child hull is moved to the child's position and centred there. It is rotated only
        // when the rotation passes isValidRotation, and hulls without volume are dropped.
        final ConvexHull hull = new ConvexHull();
        for (BasicObj child : children) {
            if (child != this.effectsSimpleObj && child.asBasePoint() == null) {
                final ConvexHull childBB = child.getObjectHull();
                childBB.translate(child.getPosition());
                childBB.setCenter(child.getPosition());
                if (VectorUtils.isValidRotation(child.getRotation())) {
                    childBB.rotate(child.getRotation().cpy());
                }
                if (childBB.hasVolume()) {
                    hull.merge(childBB);
                }
            }
        }
        return hull;
    }

    @Override
    public float getSurface() {
        // Sums over every child, with no skip for the effects child or the selection box.
        float surface = 0;
        for (BasicObj child : children) {
            surface += child.getSurface();
        }
        return surface;
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox() {
        if (isBoundingBoxDirty) {
            updateBoundingBoxes();
            isBoundingBoxDirty = false;
        }
        return worldBoundingBox;
    }

    /** Give the OBB avoiding ignored elements if there are specified */
    public OrientedBoundingBox getWorldBoundingBoxWithout(BasicObj... ignoredElement) {
        final OrientedBoundingBox selfOBB = new OrientedBoundingBox();
        for (BasicObj child : children) {
            if (child != this.effectsSimpleObj && child.asBasePoint() == null
                    && !VectorUtils.containsIdentical(ignoredElement, child)) {
                final OrientedBoundingBox temp;
                if (child instanceof SceneItem) {
                    temp = ((SceneItem) child).getWorldBoundingBoxWithout(ignoredElement);
                } else {
                    temp = child.getWorldBoundingBox();
                }
                if (temp != null && temp.hasVolume()) {
                    selfOBB.merge(temp);
                }
            }
        }
        if (isARoom() && selfOBB.size.y < TRESHOLD_ISFLOOR) {
            enlargeRoomBox(selfOBB);
        }
        return selfOBB;
    }

    @Override
    public ConvexHull getWorldHull() {
        final ConvexHull hull = new ConvexHull();
        for (BasicObj child : children) {
            if (child != this.effectsSimpleObj && child.asBasePoint() == null) {
                final ConvexHull childBB = child.getWorldHull();
                if (childBB != null && childBB.hasVolume()) {
                    hull.merge(childBB);
                }
            }
        }
        return hull;
    }

    @Override
    public boolean get2DPick(Vector2 point) {
        for (BasicObj child : this.children) {
            if (child != this.effectsSimpleObj) {
                if (child.get2DPick(point)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public float getRayIntersection(Ray ray) {
        // Returns the first positive hit in child order, not the nearest. A hidden composite
        // always reports a miss as -1.
        if (!getVisibility()) {
            return -1f;
        }
        for (BasicObj child : this.children) {
            if (child instanceof Shadable || child instanceof SceneItem) {
                final float d = child.getRayIntersection(ray);
                if (d > 0) {
                    return d;
                }
            }
        }
        return -1f;
    }

    @Override
    public float getRayIntersection(Ray ray, Vector3 pointer) {
        // Keeps the nearest positive hit. The caller's pointer is written only when a closer hit
        // is found, so it stays unchanged when nothing is hit and -1 is returned.
        float minDist = Float.POSITIVE_INFINITY;
        float d;
        final Vector3 currentPointer = new Vector3();
        for (BasicObj child : children) {
            if (child instanceof Shadable || child instanceof SceneItem) {
                d = child.getRayIntersection(ray, currentPointer);
                if (d > 0 && d < minDist) {
                    minDist = d;
                    pointer.set(currentPointer);
                }
            }
        }
        if (Float.isInfinite(minDist)) {
            return -1;
        } else {
            return minDist;
        }
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox(final Matrix4 transform, Vector3 apply) {
        // Child boxes are merged only when they have volume. While both the accumulated box and
        // the child box are empty, the child's centre goes to closestPoint instead. A result still
        // empty at the end is reset before the room enlargement, and its offset is then set to
        // this node's position.
        final OrientedBoundingBox out = new OrientedBoundingBox(new Vector3());
        out.closestPoint(apply);
        out.transformBy(transform);
        if (children.size != 0) {
            for (BasicObj child : children) {
                if (child != this.effectsSimpleObj && child.asBasePoint() == null) {
                    final OrientedBoundingBox childBB = child.getWorldBoundingBox(transform, apply);
                    if (!(childBB.isEmpty() && out.isEmpty())) {
                        if (childBB.hasVolume()) {
                            out.merge(childBB);
                        }
                    } else {
                        out.closestPoint(childBB.center);
                    }
                }
            }
        }
        if (out.isEmpty()) {
            out.reset();
        }
        if (isARoom() && out.size.y < TRESHOLD_ISFLOOR) {
            enlargeRoomBox(out);
        }
        out.offset.set(this.getPosition());
        return out;
    }

    @Override
    public OrientedBoundingBox getExternalModelBB() {
        return null;
    }

    @Override
    public Map<FurnitureObj, OrientedBoundingBox> getInnerOBBs() {
        return null;
    }

    /**
     * Helper child that is not selectable and is ignored by render visitors. It answers bound and
     * hull queries with its owner's values, so the owner's aggregation loops skip it to avoid
     * calling back into themselves.
     */
    public static class EffectsSimpleObj extends SimpleObj {
        public final ComposedObj composedObj;

        public EffectsSimpleObj(ComposedObj composedObj) {
            super(composedObj);
            setSelectable(false);
            this.composedObj = composedObj;
        }

        @Override
        public void accept(RenderVisitor visitor) {}

        @Override
        public OrientedBoundingBox getObjectBoundingBox() {
            return composedObj.getObjectBoundingBox();
        }

        @Override
        public OrientedBoundingBox getWorldBoundingBox(final Matrix4 transform, Vector3 boundingBoxAlignment) {
            return composedObj.getWorldBoundingBox(transform, boundingBoxAlignment);
        }

        @Override
        public ConvexHull getObjectHull() {
            return composedObj.getObjectHull();
        }

        @Override
        public ConvexHull getWorldHull() {
            return composedObj.getWorldHull();
        }
    }
}

/*
 * Represents a scene object built from two component lists: 3D scene components, which drive
 * rendering, bounds, hulls and ray picking, and 2D widgets, which drive 2D picking and visibility.
 * Components enter through addNewComponent, which sorts them into the matching array and then
 * calls updateMatrix to push the object's matrix into every model. A local and a world oriented
 * box are cached and rebuilt lazily: anything that moves or changes the models sets
 * isBoundingBoxDirty, and the two box getters rebuild once and clear it. Selection, culling,
 * overlay, picking precision and materials are forwarded to each scene component in turn.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.scene.objects.FurnitureObj;
import app.collision.obb.OrientedBoundingBox;
import app.collision.obb.BoundsTracker;
import app.collision.obb.ConvexHull;
import app.command.edit.EditAction;
import app.render.overlay.RenderVisitor;
import app.ecs.core.Component;
import app.ecs.core.ComponentContainer;
import app.ui.widget.Widget;
import app.ui.widget.WidgetSystem;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import app.render.scene.overlay.OverlayRenderer;
import d.a.e.a.array.InnerArray;
import scene.material.MaterialWrapper;
import asset.AssetDescriptor2.RenderResourceDescriptor;
import math.matrix.Matrix42;
import app.math.vector.vec3.Vector32;
import app.render.pass.shader.SceneShader.SceneOptions;
import app.model.loader.scene.SceneModel;
import app.model.loader.scene.ModelBounds;
import app.poi.map.MapController;

import java.util.Map;

public abstract class SimpleObj extends BasicObj implements ComponentContainer {
    /**
     * Null until setSelection runs; isSelected compares it against SELECTED only.
     */
    public Pickable.Selection selection;
    /**
     * Kept in insertion order, so index 0 is what getModelInstance returns; getComponent hands
     * this same array out, not a copy.
     */
    public final InnerArray<SceneComponent> modelRepresentations = new InnerArray<>(16);
    public final InnerArray<Widget> shapeRepresentations = new InnerArray<>(16);
    /**
     * Union of the models' own bounds in local space, valid only while isBoundingBoxDirty is
     * false.
     */
    public final OrientedBoundingBox boundingBox = new OrientedBoundingBox();
    /**
     * The local box transformed by mat and then placed at getPosition.
     */
    public final OrientedBoundingBox worldBoundingBox = new OrientedBoundingBox();

    /**
     * Starts true so the first box request builds both boxes; set by scene-component add and
     * remove, centerInstanceToPos and updateMatrix.
     */
    public boolean isBoundingBoxDirty = true;

    /**
     * Registers itself with a ComposedObj parent; any other root is only passed to the base class.
     */
    public SimpleObj(final BasicObj root) {
        super(root);
        if (root instanceof ComposedObj) {
            ((ComposedObj) root).addChild(this);
        }
    }

    private void updateBoundingBoxes() {
        boundingBox.reset();
        for (final SceneComponent modelInstance : modelRepresentations) {
            final OrientedBoundingBox global = ((BoundsTracker) ((SceneModel) modelInstance.modelInstance).bounds.getBounds()).box;

            // Boxes with volume are always merged; a box without volume is merged only when it is
            // empty and the union is still empty, so flat boxes never widen the result.
            if (global.hasVolume() || boundingBox.isEmpty() && global.isEmpty()) {
                boundingBox.merge(global);
            }
        }
        // Transform first and set the offset last, so the object's position is not itself
        // transformed by mat.
        worldBoundingBox.copyFrom(boundingBox);
        worldBoundingBox.transformBy(mat);
        worldBoundingBox.offset.set(getPosition());
    }

    @Override
    public void accept(final RenderVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void actionAttributes(final EditAction attributeAction, final String mesName) {
        throw new NullPointerException();
    }

    @Override
    public void addNewComponent(final Component component) {
        if (component instanceof SceneComponent) {
            final SceneComponent sceneComponent = (SceneComponent) component;
            // Rooms draw both faces; setAsRoom keeps later changes consistent with this.
            sceneComponent.getShaderConfig().cullFace = !isARoom();
            modelRepresentations.add(sceneComponent);
            isBoundingBoxDirty = true;
        } else if (component instanceof Widget) {
            shapeRepresentations.add((Widget) component);
        }
        // Runs for every added component, widgets included, so a new model immediately gets the
        // current matrix and the boxes are marked dirty.
        updateMatrix();
    }

    @Override
    public boolean applyShade(final RenderResourceDescriptor asset, final InnerArray<String> zoneIds) {
        // The non-short-circuit &= binds every model even after one fails; the result is true only
        // if all succeed, and true for an empty list.
        boolean valid = true;
        for (final SceneComponent sceneModel : modelRepresentations) {
            valid &= ((ModelRenderer) sceneModel.owner).bindComponent(asset, zoneIds, sceneModel);
        }
        return valid;
    }

    @Override
    public boolean applyShade(final RenderResourceDescriptor asset) {
        boolean valid = true;
        for (final SceneComponent sceneModel : modelRepresentations) {
            // Binds the asset to every name of this model's own instance.
            final InnerArray<String> zones = sceneModel.modelInstance.getNames();
            valid &= ((ModelRenderer) sceneModel.owner).bindComponent(asset, zones, sceneModel);
        }
        return valid;
    }

    @Override
    public void backupMaterials() {
        for (final SceneComponent modelInstance : modelRepresentations) {
            ((SceneModel) modelInstance.modelInstance).collectMaterials();
        }
    }

    /**
     * For each model, shifts its nodes so the bounds centre lands on the origin, except along one
     * axis: z is kept for wall orientation and y otherwise. Example: centre (2, 1, 3) with wall
     * becomes (2, 1, 0), negated to (-2, -1, 0) and added to each node's translation.
     */
    @Override
    public void centerInstanceToPos(final Model3D.Orientation replaceToWall) {
        for (final SceneComponent modelRepresentation : modelRepresentations) {
            final Vector32 center = ((BoundsTracker) ((SceneModel) modelRepresentation.modelInstance).bounds
                .getBounds()).getCenter();

            if (replaceToWall == Model3D.Orientation.wall) {
                center.z = 0;
            } else {
                center.y = 0;
            }
            final ModelBounds bounds = ((SceneModel) modelRepresentation.modelInstance).bounds;
            center.scaleSelf(-1);
            // shift every node so the model is centred on its position
            for (final Node node : bounds.owner.instance.nodes) {
                node.translation.add(center.x, center.y, center.z);
                node.calculateTransforms(true);
            }
            // rebuild the bounds from the moved nodes
            final BoundingBox box = new BoundingBox();
            final BoundsTracker tracker = bounds.boundsBuilder;
            tracker.box.reset();
            tracker.bounds.clr();
            final int size = bounds.owner.instance.nodes.size;
            for (int index = 0; index < size; index++) {
                ModelBounds.extendBounds(bounds.owner.instance.nodes.get(index), box);
            }
            bounds.boundsBuilder.setFrom(box);
        }
        isBoundingBoxDirty = true;
    }

    @Override
    public void clearAll() {
        // NORMAL also turns off visible on every scene component through setSelection.
        setSelection(Pickable.Selection.NORMAL);
        MapController.dispatchEvent(this);
    }

    @Override
    public boolean get2DPick(final Vector2 coord) {
        boolean included = false;
        for (final Widget widget : shapeRepresentations) {
            // Every widget is tested; the object counts as hit if any visible widget contains the
            // point.
            included |= widget.isVisible() && widget.contains(coord.x, coord.y);
        }
        return included;
    }

    @Override
    public <ComponentType extends Component> InnerArray<ComponentType> getComponent(final int kind) {
        // Returns the live arrays through a raw cast; any other kind yields null.
        if (kind == ModelRenderer.componentId) {
            return (InnerArray<ComponentType>) (InnerArray) modelRepresentations;
        }
        if (kind == WidgetSystem.componentType) {
            return (InnerArray<ComponentType>) (InnerArray) shapeRepresentations;
        }
        return null;
    }

    public MaterialWrapper getModelInstance() {
        if (!(modelRepresentations.size <= 0)) {
            return modelRepresentations.get(0).modelInstance;
        }
        return null;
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
    public OrientedBoundingBox getExternalModelBB() {
        return null;
    }

    @Override
    public ConvexHull getObjectHull() {
        ConvexHull hull = new ConvexHull();
        for (final SceneComponent sceneModel : modelRepresentations) {
            final ConvexHull convexHull = ((SceneModel) sceneModel.modelInstance).bounds.getConvexHull();
            if (convexHull != null && convexHull.hasVolume()) {
                hull.merge(convexHull);
            }
        }
        return hull;
    }

    @Override
    public Map<FurnitureObj, OrientedBoundingBox> getInnerOBBs() {
        return null;
    }

    @Override
    public float getRayIntersection(final Ray ray) {
        final Vector32 rayOrigin = new Vector32(0);
        final Vector32 rayDirection = new Vector32(0);
        if (getVisibility()) {
            for (final SceneComponent sceneModel : modelRepresentations) {
                rayOrigin.setValues(ray.origin.x, ray.origin.y, ray.origin.z);
                rayDirection.setValues(ray.direction.x, ray.direction.y, ray.direction.z);
                final float result = ((SceneModel) sceneModel.modelInstance).bounds
                    .distanceAlongRay(rayOrigin, rayDirection, sceneModel.enabled);
                if (result >= 0) {
                    return result;
                }
            }
        }
        return -1L;
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox() {
        if (isBoundingBoxDirty) {
            updateBoundingBoxes();
            isBoundingBoxDirty = false;
        }
        return worldBoundingBox;
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox(final Matrix4 serviceMatrix, final Vector3 offset) {
        // Built from scratch on each call from the models' transformed bounds; it ignores the
        // cached boxes and the dirty flag.
        final OrientedBoundingBox bb = new OrientedBoundingBox(new Vector3());
        bb.closestPoint(offset);
        bb.transformBy(serviceMatrix);
        for (final SceneComponent m : modelRepresentations) {
            final OrientedBoundingBox objDim = ((SceneModel) m.modelInstance).bounds
                .getTransformedBounds().box;
            // Models with volume are merged; when both the model box and the result are empty, the
            // result is moved toward the model's centre instead.
            if (!(objDim.isEmpty() && bb.isEmpty())) {
                if (objDim.hasVolume()) {
                    bb.merge(objDim);
                }
            } else {
                bb.closestPoint(objDim.center);
            }
        }
        // An empty result is reset before it is returned.
        if (bb.isEmpty()) {
            bb.reset();
        }
        return bb;
    }

    @Override
    public ConvexHull getWorldHull() {
        ConvexHull hull = new ConvexHull();
        for (final SceneComponent sceneModel : modelRepresentations) {
            final ModelBounds modelBounds = ((SceneModel) sceneModel.modelInstance).bounds;
            final ConvexHull convexHull = modelBounds.getConvexHull();

            // Each hull is moved by its model instance's transform and centred on the object's
            // position before merging.
            convexHull.transform(modelBounds.owner.instance.transform);
            convexHull.setCenter(getPosition());
            if (convexHull.hasVolume()) {
                hull.merge(convexHull);
            }
        }
        return hull;
    }

    public InnerArray<String> getZoneIds() {
        // Names are appended model by model in list order.
        InnerArray<String> zoneIds = new InnerArray<>(16);
        for (final SceneComponent model : modelRepresentations) {
            zoneIds.addAll(model.modelInstance.getNames());
        }
        return zoneIds;
    }

    @Override
    public void hide() {
        for (final SceneComponent m : modelRepresentations) {
            m.dirty = false;
        }
        for (final Widget s : shapeRepresentations) {
            s.visible = false;
        }
        super.hide();
    }

    @Override
    public boolean isSelected() {
        return selection == Pickable.Selection.SELECTED;
    }

    @Override
    public void remove() {
        // Deselects and dispatches the change before the object is unreferenced.
        clearAll();
        unRef();
        unRefBody();
    }

    @Override
    public boolean removeComponent(final Component component) {
        if (component instanceof SceneComponent) {
            // Only the matching array changes; the bounds are marked dirty so both boxes are rebuilt.
            isBoundingBoxDirty = true;
            return modelRepresentations.remove((SceneComponent) component);
        }
        if (component instanceof Widget) {
            // Widgets do not feed the boxes, so removing one leaves the dirty flag alone.
            return shapeRepresentations.remove((Widget) component);
        }
        return false;
    }

    @Override
    public boolean restoreDefaultMaterials() {
        boolean valid = true;
        for (final SceneComponent modelInstance : modelRepresentations) {
            // Same all-must-succeed rule as applyShade.
            valid &= ((SceneModel) modelInstance.modelInstance).materialBackup
                .scaleTextures(((SceneModel) modelInstance.modelInstance).instance.materials, null, (SceneModel) modelInstance.modelInstance);
        }
        return valid;
    }

    @Override
    public void setAsRoom(final boolean room) {
        super.setAsRoom(room);
        for (final SceneComponent sceneModel : modelRepresentations) {
            sceneModel.getShaderConfig().cullFace = !room;
        }
    }

    @Override
    public void setCropEffect(final boolean on) {
        for (final SceneComponent srcModel : modelRepresentations) {
            final SceneOptions options = srcModel.getShaderConfig();
            if (on) {
                // Only the overlay bit is set or cleared in each field, so other bits are
                // preserved and repeating a call changes nothing.
                options.width |= OverlayRenderer.overlayBit;
                options.height |= OverlayRenderer.overlayBit;
            } else {
                options.width &= ~OverlayRenderer.overlayBit;
                options.height &= ~OverlayRenderer.overlayBit;
            }
        }
    }

    @Override
    public void setPrecisePicking(final boolean yes) {
        for (final SceneComponent sceneComponent : modelRepresentations) {
            sceneComponent.enabled = yes;
        }
    }

    @Override
    public void setSelection(final Pickable.Selection selection) {
        this.selection = selection;
        for (final SceneComponent modelInstance : modelRepresentations) {
            // Any selection other than SELECTED turns visible off.
            modelInstance.visible = selection == Pickable.Selection.SELECTED;
        }
    }

    @Override
    public void show() {
        for (final SceneComponent m : modelRepresentations) {
            m.onPause();
        }
        for (final Widget s : shapeRepresentations) {
            s.visible = true;
        }
        // Components are updated before the base class shows the object.
        super.show();
    }

    public void translateShadows(final float x, final float y, final float z) {
        for (final SceneComponent sceneModel : modelRepresentations) {
            // Only the first shadow node of each model is moved; models without one are skipped.
            final Node normalShape = ((SceneModel) sceneModel.modelInstance).findShadowNode(((SceneModel) sceneModel.modelInstance).instance.nodes);
            if (normalShape != null) {
                // Moves the node's global transform directly; its local translation is left as it
                // was.
                normalShape.globalTransform.translate(x, y, z);
            }
        }
    }

    @Override
    public void updateMatrix() {
        super.updateMatrix();
        // If this override runs from the superclass constructor, field initializers have not run
        // yet and the array is still null.
        if (modelRepresentations != null) {
            for (final SceneComponent sceneModel : modelRepresentations) {
                final MaterialWrapper convertedInstance = sceneModel.modelInstance;
                // The same matrix goes to the bounds tracker and the render transform, so picking
                // and drawing agree.
                Matrix42 m = new Matrix42(getMatrix().val);
                ((SceneModel) convertedInstance).tracker.set(m);
                ((SceneModel) convertedInstance).instance.transform.set(m.values);
            }
        }

        // Set even with no models, since the object's own matrix has changed.
        isBoundingBoxDirty = true;
    }

    @Override
    public float getRayIntersection(final Ray ray, final Vector3 intersection) {
        float distance = Float.POSITIVE_INFINITY;
        final Vector32 rayOrigin = new Vector32(0);
        final Vector32 rayDirection = new Vector32(0);
        final Vector32 hitPoint = new Vector32(0);
        for (final SceneComponent sceneModel : modelRepresentations) {
            rayOrigin.setValues(ray.origin.x, ray.origin.y, ray.origin.z);
            rayDirection.setValues(ray.direction.x, ray.direction.y, ray.direction.z);
            float dist = ((SceneModel) sceneModel.modelInstance).bounds.intersectRay(rayOrigin, rayDirection, hitPoint);
            if (dist >= 0 && dist < distance) {
                distance = dist;
                // Written only when a closer hit is found; with no hit the caller's vector is left
                // unchanged.
                intersection.set(hitPoint.x, hitPoint.y, hitPoint.z);
            }
        }
        if (Float.isInfinite(distance)) {
            return -1L;
        }
        return distance;
    }
}

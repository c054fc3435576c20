/*
 * Loads a batch of Model3D descriptions into the scene as one undoable command. addModel sorts
 * each model into the base, accessory or material list by its type ordinal. perform then does
 * several steps in order: it builds furniture from the base models, builds accessories and
 * attaches them to furniture found by configuration instance id, merges and applies the material
 * models, and refreshes the shadow casters of the room composites it touched. It then places the
 * new furniture according to the render mode, and can spread the group away from objects it
 * overlaps. Subclasses supply the concrete objects, slot descriptors, POI data and shade
 * descriptors through the five abstract factory methods, and undo reverses what perform recorded
 * in createdObjects, parentMap and pickables.
 */
package app.command.edit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.command.Command;
import app.layout.arranger.ObjectArranger;
import app.layout.arranger.SceneController;
import app.ar.camera.RenderModeHolder;
import app.scene.objects.FurnitureObj;
import app.scene.objects.SceneItem;
import composite.RoomCompositeObj;
import app.serial.symmetry.AnchorSlot;
import app.serial.symmetry.Filter;
import app.serial.symmetry.FilterSerializer;
import app.serial.symmetry.SymmetryIndex;
import app.serial.symmetry.SymmetryIndexSerializer;
import app.serial.symmetry.SymmetrySerializer;
import app.serial.anchor.AnchorSerializer;
import app.serial.anchor.ObjectSerializer;
import app.serial.anchor.PoiData;
import app.serial.anchor.PoiDataSerializer;
import app.serial.anchor.PoiEntry;
import app.serial.anchor.PoiPointEntry;
import d.a.e.a.array.InnerArray;
import asset.AssetDescriptor2;
import scene.material2.MaterialUsage;
import app.poi.map.MapController;
import app.render.overlay.RayPicking;
import app.render.overlay.VectorUtils;
import app.placement.errors.AccessoryException;
import app.placement.errors.AccessoryNoRoomException;
import app.placement.errors.ErrorReporter;
import app.placement.errors.FurnitureNoRoomException;
import app.placement.graph.NodeEdge;
import app.placement.search.NameFinder;
import app.placement.search.PlacementSearch;
import app.collision.obb.ItemSpreader;
import app.collision.obb.OrientedBoundingBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Creates objects from decoded {@link Model3D}s.
 */
public abstract class AbstractModelLoader<T> extends Command {

    /**
     * When true, perform runs the group spreading step after the normal placement.
     */
    public boolean enabled;
    /**
     * Created on first use by getJson and reused afterwards.
     */
    public Json json;
    /**
     * Base furniture created by the latest perform; cleared at the start of each perform, used for
     * placement and removed from the arranger by undo.
     */
    public final InnerArray<FurnitureObj> pickables = new InnerArray<>(16);
    /**
     * Accessories created by the latest perform; undo detaches each one from its root parent and
     * removes it.
     */
    public final Array<SceneItem> createdObjects = new Array<>();
    /**
     * Filled by the furniture's attachAccessory calls; perform removes every key from the scene at
     * its end, and undo reattaches each key to the furniture it maps to.
     */
    public final Map<SceneItem, FurnitureObj> parentMap = new HashMap<>();
    /**
     * Filled by addModel with models whose type ordinal is 0; the accessory list gets ordinal 1
     * and the material list ordinal 2.
     */
    public final Array<Model3D<T>> baseModels;
    public final Array<Model3D<T>> accessoryModels;
    public final Array<Model3D<T>> materialModels;

    /**
     * Base constructor.
     *
     * @param manager Related {@link SceneController}.
     */
    public AbstractModelLoader(SceneController manager) {
        super(manager);
        // Marks the command as undoable so undo can reverse the load.
        this.undoable = true;
        baseModels = new Array<>();
        accessoryModels = new Array<>();
        materialModels = new Array<>();
    }

    /**
     * Registers dedicated serializers for the symmetry, filter and anchor/POI types, so these
     * classes are read through them instead of the default Json reflection.
     */
    public static Json createJson() {
        Json json = new Json();
        json.setSerializer(SymmetryIndex.class, new SymmetryIndexSerializer());
        json.setSerializer(AnchorSlot.class, new SymmetrySerializer());
        json.setSerializer(Filter.class, new FilterSerializer());
        json.setSerializer(PoiPointEntry.class, new ObjectSerializer());
        json.setSerializer(PoiEntry.class, new AnchorSerializer());
        json.setSerializer(PoiData.class, new PoiDataSerializer());
        return json;
    }

    /**
     * Creates the objects described by the added {@link Model3D}s, applies their materials and places them.
     *
     * @throws AccessoryException        if an accessory could not be attached.
     * @throws FurnitureNoRoomException  if a furniture does not fit in the loaded room.
     * @throws AccessoryNoRoomException  if a furniture has no room for an accessory.
     */
    @Override
    public void perform() throws AccessoryException, AccessoryNoRoomException, FurnitureNoRoomException {
        // Room composites whose shadow casters are refreshed once at the end; collected from base
        // furniture, accessory root parents and material targets.
        InnerArray<RoomCompositeObj> proxies = new InnerArray<>(16);

        // Both lists are cleared so a repeated perform starts fresh; parentMap is not cleared
        // here.
        pickables.clear();
        createdObjects.clear();

        for (Model3D<T> model : baseModels) {
            FurnitureObj furnitureObj = createObject(model);
            SymmetryIndex symmetry = createDescriptor(model);
            PoiData attributes = createAttributes(model);

            Vector3 base = model.offset.cpy();
            // Model vectors swap y and z relative to the object, so an offset of (1, 2, 3) becomes
            // a localOffset of (1, 3, 2); size and center below get the same swap.
            furnitureObj.localOffset.set(base.x, base.z, base.y);

            Vector3 tmpVec = model.size;
            furnitureObj.size.set(tmpVec.x, tmpVec.z, tmpVec.y);

            tmpVec = model.center;
            furnitureObj.pivot.set(tmpVec.x, tmpVec.z, tmpVec.y);

            // offset = size − localOffset − pivot; for example size (4, 2, 6), localOffset (1, 0,
            // 1) and pivot (2, 1, 3) give (1, 1, 2).
            furnitureObj.offset.set(furnitureObj.size.cpy().sub(furnitureObj.localOffset).sub(furnitureObj.pivot));

            boolean hasShadow = model.hasShadow;
            boolean hasAo = model.hasAo;
            furnitureObj.dimensionUnit = model.unit;
            furnitureObj.needsRefresh = model.needsRefresh;
            furnitureObj.hidden = model.hidden;
            furnitureObj.type = model.loadState;

            Model3D.MarkerCenter markerCenter = model.markerCenter;
            Model3D.AxisPosition widthAxis = model.horizontalAxis;
            Model3D.AxisPosition depthAxis = model.depthAxis;
            Model3D.AxisPosition heightAxis = model.verticalAxis;
            Vector3 basePosition = model.position;

            // Only non-null marker, axis and position values overwrite the object's, so absent
            // fields keep the object's own values.
            if (markerCenter != null) furnitureObj.markerCenter = markerCenter;
            if (widthAxis != null) furnitureObj.widthAxis = widthAxis;
            if (depthAxis != null) furnitureObj.depthAxis = depthAxis;
            if (heightAxis != null) furnitureObj.heightAxis = heightAxis;
            if (basePosition != null) furnitureObj.basePosition = basePosition;

            // A model is modular only when it has volume checker dimensions with no zero
            // component; (1, 0, 2) counts as not modular. The same flag also enables the object.
            boolean isModular = model.volumeCheckerDimensions != null && !VectorUtils.hasZeroComponent(model.volumeCheckerDimensions);

            furnitureObj.modular = isModular;
            furnitureObj.enabled = isModular;
            furnitureObj.setPhysicMode(model.physicsMode);
            furnitureObj.setConfig(model.attributes);
            furnitureObj.setSlots(symmetry);

            // Set POI Ids on the object.
            ArrayList<String> poiNames = model.accessoryTargets;
            // A null target list sets names to null instead of leaving it empty, while null zone
            // ids leave poiIds as they were.
            if (poiNames != null) {
                furnitureObj.names.clear();
                furnitureObj.names.addAll(poiNames);
            } else {
                furnitureObj.names = null;
            }
            if (model.zoneMaterialIds != null) {
                furnitureObj.poiIds.clear();
                furnitureObj.poiIds.addAll(model.zoneMaterialIds);
            }
            furnitureObj.setPoiData(attributes);
            // Anchors are transformed only when slots or POI data exist for the model.
            if (symmetry != null || attributes != null) {
                furnitureObj.transformAllAnchors();
            }

            // A model that is not a room is re-centered for its orientation,
            // keeping its bounding box where it was
            if (!model.isRoom) {
                Model3D.Orientation orientation = model.orientation;

                // Saves the bounding box center, re-centers the instance for its orientation, then
                // passes the negated shift of the center to setPosition; if the center moves from
                // (0, 1, 0) to (0, 1.5, 0), the call gets (0, −0.5, 0).
                final Vector3 bboxPos = new Vector3();
                final Vector3 newPos = new Vector3();
                bboxPos.set(furnitureObj.mainObj.getWorldBoundingBox().center);

                furnitureObj.mainObj.centerInstanceToPos(orientation);
                newPos.set(furnitureObj.mainObj.getWorldBoundingBox().center);
                newPos.sub(bboxPos);

                furnitureObj.mainObj.setPosition(-newPos.x, -newPos.y, -newPos.z, true);
                furnitureObj.updateBounding(false, true);
            }

            // With a null parent, the furniture's POIs are created on their own.
            attachTo(furnitureObj, null);

            furnitureObj.setAsRoom(model.isRoom);
            furnitureObj.setOrientation(model.orientation);
            furnitureObj.slotCount = model.transformationFlag;
            // Each base object is selected in turn, so the last base model ends up selected.
            manager.setSelectedObject(furnitureObj);

            // A room keeps its position, other models get their saved position and rotation
            if (!furnitureObj.isARoom()) {
                // Only non-room furniture with a saved pose gets that pose; otherwise the position
                // is left to the placement step below.
                Model3D.Pose transform = model.pose;

                if (transform != null) {
                    Vector3 position = transform.position;
                    furnitureObj.setPosition(position.x, position.y, position.z, false);
                    furnitureObj.setRotation(transform.rotation.cpy(), false);
                }
            }

            //once the items have been instantiated and the position loaded
            //they are set as pickable
            this.pickables.add(furnitureObj);

            if (furnitureObj instanceof RoomCompositeObj) {
                proxies.add((RoomCompositeObj) furnitureObj);
            }
        }

        for (Model3D<T> model : accessoryModels) {
            /* used for undo cancel load command */
            Map<SceneItem, FurnitureObj> localParentMap = this.parentMap;
            Array<SceneItem> localCreatedObjects = this.createdObjects;

            //search back the parent model for the current model
            FurnitureObj furniture = manager.arranger.findById(model.configurationInstanceId);
            SymmetryIndex symmetry = createDescriptor(model);
            PoiData attributes = createAttributes(model);

            SceneItem cell;
            String filter;
            // filter is assigned inside the condition, so the name search runs only when the
            // descriptor, the parent and the anchor target are all non-null; NameFinder walks the
            // parent's root hierarchy and its match becomes the parent given to createCell.
            if (symmetry == null || furniture == null || (filter = model.anchorTarget) == null) {
                cell = createCell(model, furniture);
            } else {
                // With a filter, the parent is searched in the root hierarchy of the furniture.
                NameFinder finder = new NameFinder(filter, model.parentId, symmetry.source);
                furniture.getRootParent().accept(finder);
                cell = createCell(model, finder.match);
            }

            // Remember the created accessory for undo.
            localCreatedObjects.add(cell);

            // References ending in "bm3" turn precise picking off.
            if (model.reference.endsWith("bm3")) {
                cell.setPrecisePicking(false);
            }

            if (model.deletable) {
                cell.pickState.hasDelete = true;
            }
            // A rotatable accessory also gets its pick state enabled; a deletable one only gains
            // the delete flag.
            if (model.rotatable) {
                cell.pickState.hasRotate = true;
                cell.pickState.enabled = true;
            }

            cell.visible = model.visibleInScene;
            cell.highlighted = model.selected;
            cell.type = model.loadState;
            cell.locked = model.locked;

            cell.setSlots(symmetry);

            // Set POI Ids on the object.
            ArrayList<String> poiList = model.accessoryTargets;
            if (poiList != null) {
                cell.names.clear();
                cell.names.addAll(poiList);
            } else {
                cell.names = null;
            }
            if (model.zoneMaterialIds != null) {
                cell.poiIds.clear();
                cell.poiIds.addAll(model.zoneMaterialIds);
            }
            cell.setPoiData(attributes);
            if (symmetry != null || attributes != null) {
                cell.transformAllAnchors();
            }

            // The accessory is enabled only when its parent is modular and its own volume checker
            // dimensions have no zero component.
            if (furniture != null && furniture.modular && !VectorUtils.hasZeroComponent(model.volumeCheckerDimensions)) {
                cell.enabled = true;
            }

            attachTo(cell, furniture);

            // Same y/z swap as for base models.
            Vector3 base = model.offset.cpy();
            cell.localOffset.set(base.x, base.z, base.y);

            //add accessory to parent and handle potential exceptions
            attachAccessory(furniture, cell, true, localParentMap, true, model.pose);
            // Each root room composite is added to proxies once in this loop.
            FurnitureObj rootParent = cell.getRootParent();
            if (rootParent instanceof RoomCompositeObj && !proxies.contains((RoomCompositeObj) rootParent)) {
                proxies.add((RoomCompositeObj) rootParent);
            }
        }

        // Merge material models sharing path, parent and slot
        if (materialModels.size > 0) {
            Array<Model3D<T>> optimized = new Array<>();

            for (Model3D<T> material : materialModels) {
                Model3D<T> compatible = null;

                for (Model3D<T> simplerModel : optimized) {
                    if (simplerModel.reference.equals(material.reference) && simplerModel.configurationInstanceId == material.configurationInstanceId &&
                            simplerModel.parentId == material.parentId) {
                        compatible = simplerModel;
                        break;
                    }
                }

                if (compatible == null) {
                    Model3D<T> model = new Model3D<>(material.primary, material.secondary,
                            material.reference, material.type, material.name, material.startTime,
                            material.endTime, material.selected, material.scale, material.enabled,
                            material.unitLocked, material.physical, material.description
                    );
                    model.labels = material.labels;
                    model.configurationInstanceId = material.configurationInstanceId;
                    model.parentId = material.parentId;
                    model.metadata = material.metadata;
                    model.rotationOffset = material.rotationOffset;
                    model.isTransparent = material.isTransparent;
                    model.includeChildren = material.includeChildren;
                    model.undoable = material.undoable;
                    optimized.add(model);
                } else {
                    compatible.labels.addAll(material.labels);
                }
            }

            materialModels.clear();
            materialModels.addAll(optimized);
        }

        //MATERIAL APPLICATION
        for (Model3D<T> model : materialModels) {
            // A null descriptor means the targets get their default materials back instead of a
            // shade.
            AssetDescriptor2.RenderResourceDescriptor desc = createShadeInfo(model);
            FurnitureObj furniture = manager.arranger.findById(model.configurationInstanceId);

            // With no furniture found, the shade is offered to every object in the arranger; when
            // the descriptor is null, every object is restored.
            if (furniture == null) {
                // Only the first shadable object accepting the shade gets it; non shadable objects are restored
                boolean applied = false;
                for (BasicObj basicObj : manager.arranger.allObjects) {
                    if (desc == null || !(basicObj instanceof Shadable)) {
                        basicObj.restoreDefaultMaterials();
                    } else if (applied || basicObj.applyShade(desc)) {
                        applied = true;
                    }
                }
            } else {
                // With furniture, a null descriptor restores its defaults; otherwise the shade
                // goes to meshes whose labels are listed, limited to slot parentId and, if
                // includeChildren is set, its children.
                if (desc == null) {
                    furniture.restoreDefaultMaterials();
                } else {
                    InnerArray<String> uuids = new InnerArray<>(16);

                    for (String uuid : model.labels) {
                        uuids.add(uuid);
                    }

                    furniture.applyShadeToMeshes(desc, uuids, model.parentId, model.includeChildren);
                }
                long slotId = model.parentId;
                boolean includeChildren = model.includeChildren;
                MaterialUsage blendingUsage = MaterialUsage.BLENDING_USAGE;
                Boolean blending = model.isTransparent;

                // The blending attribute is set from isTransparent for each label on each shadable
                // simple object of the slot, even when the descriptor was null.
                for (String uuid : model.labels) {
                    for (SimpleObj simpleObj : furniture.getSimpleObjects(slotId, includeChildren)) {
                        if (simpleObj instanceof Shadable) {
                            ((Shadable) simpleObj).updateAttribute(uuid, blendingUsage, blending);
                        }
                    }
                }

                // A texture rotation attribute is added per label only for a non-null, non-zero
                // rotation offset.
                if (model.rotationOffset != null && model.rotationOffset != 0.0f) {
                    for (String uuid : model.labels) {
                        furniture.createAttributes(slotId, model.includeChildren, uuid, MaterialUsage.TEXTURE_ROTATION_USAGE,
                                model.rotationOffset);
                    }
                }
            }

            // The target's root composite is added here without a duplicate check, so a composite
            // can be refreshed more than once below.
            if (furniture != null) {
                FurnitureObj rootParent = furniture.getRootParent();
                if (rootParent instanceof RoomCompositeObj) {
                    proxies.add((RoomCompositeObj) rootParent);
                }
            }
        }

        for (RoomCompositeObj proxy : proxies) {
            proxy.updateShadowCasters();
        }

        //INITIALIZE MAPS
        MapController.initAll();

        //OBJECT AUTO PLACE
        if (!pickables.isEmpty()) {
            // Rooms are left out of the objects to place; they are handled in the bounding loop
            // below.
            InnerArray<FurnitureObj> objects = new InnerArray<>(16);
            for (FurnitureObj obj : pickables) {
                if (!obj.isARoom()) {
                    objects.add(obj);
                }
            }

            // Switch layout based on rendering mode
            ObjectArranger objArranger = manager.arranger;
            RenderModeHolder.RenderMode renderMode = manager.renderModeHolder.mode;
            // Only these three render modes use the wall snap or AR hit placement; any other mode
            // places objects directly.
            if (renderMode == RenderModeHolder.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER
                    || renderMode == RenderModeHolder.RenderMode.RENDER_MODE_AR
                    || renderMode == RenderModeHolder.RenderMode.RENDER_MODE_CORNER_POINTER) {
                // Force the wall on empty room.
                if (objArranger.hasSingleObject() && !objArranger.hasRoom()) {
                    objArranger.snapToWall();
                } else {
                    // With several objects while AR tracking runs, the camera ray is cast on the
                    // floor plane y = 0.
                    if (!objArranger.hasSingleObject() && manager.arTracker.isTracking()) {
                        Vector3 meshHitPoint = new Vector3();
                        Vector3 centerOfHitObjs = new Vector3();

                        Plane floor = new Plane(Vector3.Y, Vector3.Zero);
                        boolean hit = RayPicking.intersectCameraPlane(objArranger.scene.camera, floor, meshHitPoint);

                        if (hit) {
                            if (!centerOfHitObjs.isZero()) {
                                centerOfHitObjs.set(0, 0, 0);
                            }
                            // centerOfHitObjs becomes hit point − mean object center, the offset
                            // that would bring the group center to the hit point; centers (0, 0,
                            // 0) and (2, 0, 2) with a hit at (5, 0, 5) give a mean of (1, 0, 1)
                            // and an offset of (4, 0, 4).
                            for (int i = 0; i < objects.size; i++) {
                                FurnitureObj obj = objects.get(i);
                                centerOfHitObjs.add(obj.getCenteredPos());
                            }
                            centerOfHitObjs.scl(1.0f / objects.size);
                            centerOfHitObjs.scl(-1.0f);
                            centerOfHitObjs.add(meshHitPoint);

                            // A lack of room here is only printed and does not end perform; when
                            // the ray misses, nothing is moved.
                            try {
                                Vector3 freePos = objArranger
                                        .findFreePosition(objects, objArranger.hasRoom(), centerOfHitObjs);
                                objArranger.collisionSolver.moveAll(objects, freePos, false);
                            } catch (FurnitureNoRoomException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        objArranger.placeObjects(objects);
                    }
                }
            } else {
                objArranger.placeObjects(objects);
            }

            // When the only loaded pickable is a room, it is put at y = −5 and each arranged
            // object is tested against its box: an outside object that is not on a wall throws, an
            // outside wall object is aligned to the surface and, if still outside, moved by the
            // negated move and then throws, and an inside object whose Z face center is above the
            // room's is aligned.
            for (FurnitureObj furniture : pickables) {
                furniture.updateBounding(true, true);
                if (furniture.isARoom() && pickables.size == 1) {
                    furniture.setPosition(0, -5.0f, 0, false);
                    OrientedBoundingBox roomBBOX = objArranger.room.getWorldBoundingBox();
                    for (FurnitureObj other : objArranger.objects) {
                        OrientedBoundingBox othersBBOX = other.getWorldBoundingBox();
                        if (!roomBBOX.intersects(othersBBOX)) {
                            if (other.orientation != Model3D.Orientation.wall) {
                                throw new FurnitureNoRoomException(other);
                            } else {
                                Vector3 move = objArranger.alignToSurface(other,
                                        othersBBOX,
                                        roomBBOX);
                                if (!roomBBOX.intersects(othersBBOX)) {
                                    move.scl(-1.0f);
                                    other.setPosition(move.x, move.y, move.z, true);
                                    throw new FurnitureNoRoomException(other);
                                }
                            }
                        } else if (othersBBOX.getFaceCenterZ().z > roomBBOX.getFaceCenterZ().z) {
                            objArranger.alignToSurface(other, othersBBOX, roomBBOX);
                        }
                    }
                }
            }

            // Move the loaded group and push it away from the objects it overlaps
            if (enabled) {
                InnerArray<FurnitureObj> group = this.pickables;
                ItemSpreader spreader = manager.arranger.floorPlan;
                spreader.placement.value = group;
                Vector3 spreadOffset = spreader.tempOffset;
                Vector3 groupCenter = new Vector3();
                for (int i = 0; i < group.size; i++) {
                    groupCenter.add(group.get(i).getCenteredPos());
                }
                spreadOffset.sub(groupCenter.scl(1.0f / group.size));
                spreader.layout.moveAll(group, spreader.tempOffset, false);

                // The merged box of the whole group is used for the size and overlap tests below.
                OrientedBoundingBox groupBox = new OrientedBoundingBox();
                groupBox.reset();
                for (FurnitureObj furniture : group) {
                    groupBox.merge(furniture.getBbox());
                }

                // The spreader has one PlacementSearch that every search reuses, so each one
                // resets it, sets mode and target and clears visited nodes first, and its result
                // must be read before the next reuse.
                PlacementSearch degreeSearch = spreader.collision;
                FurnitureObj first = group.get(0);
                degreeSearch.reset();
                degreeSearch.state = PlacementSearch.SearchMode.DEGREE;
                degreeSearch.target = first;
                spreader.placement.clearVisited();
                spreader.placement.visit(degreeSearch);
                int groupDegree = degreeSearch.depth;

                // GATHER collects nodes into visitedNodes; they are copied into neighbours because
                // the shared search is reset inside the loop.
                PlacementSearch gatherSearch = spreader.collision;
                gatherSearch.reset();
                gatherSearch.state = PlacementSearch.SearchMode.GATHER;
                gatherSearch.target = null;
                spreader.placement.clearVisited();
                spreader.placement.visit(gatherSearch);
                InnerArray<FurnitureObj> gathered = gatherSearch.visitedNodes;
                InnerArray<FurnitureObj> neighbours = new InnerArray<>(gathered.size);
                neighbours.addAll(gathered);

                Vector3 push = new Vector3();
                Vector3 reversePush = new Vector3();
                // Each neighbour outside the group is compared against the group by degree.
                for (FurnitureObj other : neighbours) {
                    if (!group.contains(other)) {
                        OrientedBoundingBox otherBox = other.getBbox();

                        PlacementSearch otherDegreeSearch = spreader.collision;
                        otherDegreeSearch.reset();
                        otherDegreeSearch.state = PlacementSearch.SearchMode.DEGREE;
                        otherDegreeSearch.target = other;
                        spreader.placement.clearVisited();
                        spreader.placement.visit(otherDegreeSearch);
                        int otherDegree = otherDegreeSearch.depth;

                        push.set(Vector3.Zero);
                        // GETTER search for the neighbour; the edges of its parent node hold the
                        // push vectors.
                        PlacementSearch linkSearch = spreader.collision;
                        linkSearch.reset();
                        linkSearch.state = PlacementSearch.SearchMode.GETTER;
                        linkSearch.target = other;
                        spreader.placement.clearVisited();
                        spreader.placement.visit(linkSearch);

                        // Take the push of the link between the group and this object
                        Iterator<NodeEdge> links = linkSearch.parent.edges.iterator();
                        while (links.hasNext()) {
                            NodeEdge link = links.next();
                            // && binds tighter than ||: a link qualifies when one side is this
                            // very group array and does not contain the neighbour; the last
                            // qualifying link sets push.
                            if (!link.right.value.contains(other)
                                    && (InnerArray) link.right.value == group
                                    || !link.left.value.contains(other)
                                    && (InnerArray) link.left.value == group) {
                                push.set(link.data);
                            }
                        }
                        // A neighbour without a link push is skipped, and later neighbours are
                        // still separated.
                        if (push.isZero()) {
                            continue;
                        }
                        // push is raised to at least half the group box diagonal; a box size of
                        // (2, 0, 2) has a diagonal of about 2.83, so a push of length 0.5 becomes
                        // about 1.41.
                        if (push.len() < groupBox.getSize().len() / 2.0f) {
                            push.setLength(groupBox.getSize().len() / 2.0f);
                        }
                        // On overlap, a group with higher degree pushes the neighbour; otherwise
                        // the group, through its first member, is pushed the opposite way.
                        if (groupBox.intersects(otherBox, false)) {
                            if (groupDegree > otherDegree) {
                                spreader.collision.search(push, other, spreader.placement, false, push, spreader.layout);
                            } else {
                                reversePush.set(push).scl(-1.0f);
                                spreader.collision.search(reversePush, group.get(0), spreader.placement, false, reversePush,
                                        spreader.layout);
                            }
                        }
                        // The closest gap is shortened by 0.5, so a length of 2 becomes 1.5.
                        // Orientation ordinal 0 zeroes y, 1 zeroes z, 3 zeroes y and z, and other
                        // values keep all axes.
                        Vector3 separation = groupBox.computeClosest(otherBox);
                        separation.setLength(separation.len() - 0.5f);
                        if (!separation.isZero()) {
                            int ordinal = other.orientation.ordinal();
                            if (ordinal != 0) {
                                if (ordinal != 1) {
                                    if (ordinal == 3) {
                                        separation.y = 0.0f;
                                        separation.z = 0.0f;
                                    }
                                } else {
                                    separation.z = 0.0f;
                                }
                            } else {
                                separation.y = 0.0f;
                            }
                            if (groupDegree > otherDegree) {
                                spreader.collision.search(separation.scl(-1.0f), other, spreader.placement, true, push,
                                        spreader.layout);
                            } else {
                                // push.scl changes push itself; it is reset to zero for the next
                                // neighbour.
                                spreader.collision.search(separation, group.get(0), spreader.placement, true, push.scl(-1.0f),
                                        spreader.layout);
                            }
                        }
                    }
                }

                // Each group member is placed again after spreading.
                for (FurnitureObj furniture : this.pickables) {
                    objArranger.placeObject(furniture);
                }
            }

            // Positions of all loaded furniture are recorded after placement.
            objArranger.recordPositions(pickables);
        }

        Referencer.updateAllObjects();
        // Marks an object as placed for the AR tracker once loading is done.
        manager.arTracker.setObjectPlaced(true);

        // Every accessory recorded in parentMap is removed from the scene at the end of perform.
        for (SceneItem accessory : parentMap.keySet()) {
            accessory.remove();
        }
    }

    /**
     * Get {@link Json} helper for general classes deserialization.
     *
     * @return Related {@link Json}.
     */
    public Json getJson() {
        // The Json is built once and then reused.
        if (json == null) {
            json = createJson();
        }
        return json;
    }

    public void addModel(Model3D<T> model3D) {
        // Sorted by kind: base, accessory, material
        int ordinal = model3D.type.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    materialModels.add(model3D);
                }
            } else {
                accessoryModels.add(model3D);
            }
        } else {
            baseModels.add(model3D);
        }
    }

    public void attachAccessory(FurnitureObj furniture, SceneItem cell,
                                boolean justAdded, Map<SceneItem, FurnitureObj> parentMap, boolean removeAccessory,
                                Model3D.Pose positionQuaternion
    ) throws AccessoryException, AccessoryNoRoomException {
        // A refusal from the furniture raises AccessoryNoRoomException; success hands the
        // accessory to the manager. A null furniture only logs an error, with no exception and
        // nothing added to the scene.
        if (furniture != null) {
            if (!furniture.attachAccessory(cell, this.manager, parentMap, removeAccessory, positionQuaternion)) {
                throw new AccessoryNoRoomException(cell, furniture);
            }
            // Add accessory to the scene
            this.manager.onSceneItem(cell);
        } else {
            // The furniture supporting the accessory is not available
            Gdx.app.error("Accessory load error", "No model to support this accessory.");
        }
    }

    public void attachTo(FurnitureObj target, FurnitureObj furnitureObj) {
        // Creates the target's POIs relative to the given parent, which may be null for base
        // furniture.
        target.createPois(furnitureObj);
    }

    @Override
    public void undo() {
        // Each created accessory is detached from its root parent by label and creation time, the
        // manager is notified, and the accessory is then removed.
        for (SceneItem accessoryCell : this.createdObjects) {
            if (accessoryCell.getRootParent() != null) {
                FurnitureObj parent = accessoryCell.getRootParent();
                parent.removeAccessory(accessoryCell.label, accessoryCell.createdAt);
                manager.objectChanged(parent, accessoryCell.label, accessoryCell.createdAt, false);
            }

            accessoryCell.remove();
        }

        // Attach accessory to its original furniture
        TreeSet<SceneItem> treeSet = new TreeSet<>((c1, c2) -> (c1.groupId < c2.groupId) ? -1 : 1);
        treeSet.addAll(this.parentMap.keySet());

        for (SceneItem accessory : treeSet) {
            FurnitureObj furniture = this.parentMap.get(accessory);
            try {
                this.attachAccessory(furniture, accessory, true, parentMap, false, null);
            } catch (AccessoryException | AccessoryNoRoomException e) {
                ErrorReporter.report(e);
            }
        }
        // Base furniture loaded by perform is removed from the arranger last.
        for (FurnitureObj furniture : this.pickables) {
            manager.arranger.removeObject(furniture);
        }
    }

    /**
     * Receives null, the found parent or the name search match as the parent.
     */
    public abstract SceneItem createCell(Model3D<T> model3D, FurnitureObj furnitureObj);

    public abstract FurnitureObj createObject(Model3D<T> model3D);

    /**
     * May return null; perform then skips the filtered parent search and the anchor transform.
     */
    public abstract SymmetryIndex createDescriptor(Model3D<T> model3D);

    public abstract PoiData createAttributes(Model3D<T> model3D);

    /**
     * A null result makes perform restore default materials instead of shading.
     */
    public abstract AssetDescriptor2.RenderResourceDescriptor createShadeInfo(Model3D<T> model3D);
}

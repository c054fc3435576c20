/*
 * Models a furniture piece as a composed scene node that holds mesh children, point-of-interest
 * markers and attached SceneItem accessories, which can themselves hold accessories, forming a
 * tree. Anchor slots come from setSlots, and the slots array is kept index-aligned with
 * slotConfig.entries so that attachAccessory and attachAt can place an item by slot index. POI
 * markers are built from poiData by createPois once slots are known, because their anchor ids are
 * resolved against slot names. Settings live at the root: getConfig climbs to the parent and
 * caches, and setConfig writes only at the top. Attaching may move the whole root vertically and
 * may be refused in modular furniture when bounding boxes overlap.
 */
package app.scene.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.accessory.AccessoryMenu.ButtonFlags;
import app.collision.obb.OrientedBoundingBox;
import app.layout.arranger.SceneController;
import app.placement.errors.AccessoryException;
import app.placement.search.Collector;
import app.placement.search.NameFinder;
import app.render.overlay.AxisRotations;
import app.render.overlay.RenderVisitor;
import app.render.overlay.VectorUtils;
import app.scene.node.SceneNode;
import app.scene.poi.PoiController;
import app.scene.poi.PoiSettings;
import app.serial.anchor.PoiData;
import app.serial.anchor.PoiEntry;
import app.serial.anchor.PoiPointEntry;
import app.serial.symmetry.AnchorSlot;
import app.serial.symmetry.Filter;
import app.serial.symmetry.SymmetryIndex;
import d.a.e.a.array.InnerArray;
import asset.AssetDescriptor2.RenderResourceDescriptor;
import math.matrix.Matrix42;
import scene.material2.MaterialUsage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FurnitureObj
  extends ComposedObj
{
  /**
   * Read nowhere in this class.
   */
  public int slotCount;
  /**
   * Index-aligned with slotConfig.entries; null means the slot at that index is empty, and the
   * array is null until setSlots has run.
   */
  public Array<SceneItem> slots;
  public final ButtonFlags pickState;
  public Model3D.Orientation orientation;
  public final SymmetryIndex slotConfig;
  public final Vector3 localCenter;
  public final Vector3 worldCenter;
  public final Vector3 pivot;
  public final Vector3 offset;
  public final Vector3 size;
  /**
   * Read nowhere in this class.
   */
  public boolean needsRefresh;
  public boolean locked;
  public boolean forceShown;
  public final ArrayList<String> poiIds;
  public final PoiData poiData;
  public Model3D.DimensionUnit dimensionUnit;
  public ArrayList<String> names;
  public boolean modular;
  public boolean enabled;
  public Model3D.MarkerCenter markerCenter;
  public Model3D.AxisPosition widthAxis;
  public Model3D.AxisPosition depthAxis;
  public Model3D.AxisPosition heightAxis;
  public Vector3 basePosition;
  public final long objectId;
  public FurnitureType type;
  public boolean hidden;
  public PoiSettings config;
  public SimpleObj mainObj;
  public final Vector3 localOffset;
  
  public FurnitureObj(FurnitureObj parent, long objectId, String name)
  {
    super(parent);
    
    localOffset = new Vector3();
    
    slotConfig = new SymmetryIndex();
    
    pickState = new ButtonFlags();
    
    localCenter = new Vector3();
    worldCenter = new Vector3();
    pivot = new Vector3();
    offset = new Vector3();
    size = new Vector3();
    
    poiIds = new ArrayList();
    poiData = new PoiData();
    
    dimensionUnit = Model3D.DimensionUnit.METRIC;
    names = new ArrayList();
    markerCenter = Model3D.MarkerCenter.CENTER;
    
    widthAxis = Model3D.AxisPosition.CENTER;
    
    depthAxis = Model3D.AxisPosition.FRONT;
    
    heightAxis = Model3D.AxisPosition.CENTER;
    
    basePosition = new Vector3();
    
    // The id is appended to keep names distinct, so a name of "sofa" with id 42 becomes "sofa_42".
    setName(name + "_" + objectId);
    this.objectId = objectId;
    type = FurnitureType.UNDEFINED;
    orientation = Model3D.Orientation.floor;
  }
  
  /**
   * Copies the rotation so the child does not share the node's quaternion. For a ConfigPoint, its
   * position after posing is stored as originalPosition, so that snapshot must be taken after
   * setPosition.
   */
  public static void applyPose(SceneNode node, BasicObj child)
  {
    child.setRotation(node.rotation.cpy(), true);
    Vector3 pos = node.position;
    child.setPosition(pos.x, pos.y, pos.z, true);
    ConfigPoint cp;
    if ((child.asBasePoint() != null) && (child.asBasePoint().asConfigPoint() != null))
    {
      cp = child.asBasePoint().asConfigPoint();
      cp.originalPosition = cp.getPosition().cpy();
    }
  }
  
  @Override
  public void accept(RenderVisitor visitor)
  {
    // Pre-order walk: the visitor sees this node before any child, and each child dispatches its
    // own accept, so SceneItem subtrees are walked recursively.
    visitor.visit(this);
    Iterator<BasicObj> iterator = getChildren().iterator(); while (iterator.hasNext()) { BasicObj child = iterator.next();
      child.accept(visitor);
    }
  }
  
  @Override
  public void addChild(BasicObj child)
  {
    super.addChild(child);
    // A newly added child takes on this node's room flag so that the flag stays the same through
    // the whole tree.
    child.setAsRoom(isARoom());
  }
  
  public ConfigPoint findPoiForSlot(SceneItem item)
  {
    // Only direct children are searched, and the match is by identity on attachedTo; returns the
    // first match or null.
    for (BasicObj child : getChildren()) {
      if ((child.asBasePoint() != null) && (child.asBasePoint().asConfigPoint() != null) && (child.asBasePoint().asConfigPoint().attachedTo == item)) {
        return child.asBasePoint().asConfigPoint();
      }
    }
    return null;
  }
  
  public void updateLocalCenter()
  {
    // Built from the object-space boxes of Shadable children only; accessories and points are
    // ignored.
    OrientedBoundingBox obb = computeChildBoundingBox();
    if (obb.hasVolume())
    {
      // Offsets the centroid by half the size along +Y, +X and -Z, giving one corner of the box:
      // for an axis-aligned box centred at the origin with size (2,4,6) the result is (1,2,-3).
      // When the box has no volume, both centers keep their old values.
      localCenter.set(new Vector3(obb.centroid).add(obb.axisY
      
        .cpy().setLength(obb.size.y / 2.0F)).add(obb.axisX
        .cpy().setLength(obb.size.x / 2.0F)).add(obb.axisZ
        .cpy().scl(-1.0F).setLength(obb.size.z / 2.0F)));
      worldCenter.set(localCenter).mul(getMatrix());
    }
  }
  
  @Override
  public void centerInstanceToPos(Model3D.Orientation finalOrientation)
  {
    // Requires mainObj to be set, and remove clears it.
    Vector3 buff = new Vector3();Vector3 movement = new Vector3();
    // The centroid is recorded before mainObj re-centres itself, so the difference afterwards is
    // the displacement that re-centring caused; the negated displacement is then passed to
    // setPosition.
    buff.set(mainObj.getWorldBoundingBox().centroid);
    mainObj.centerInstanceToPos(finalOrientation);
    movement.set(mainObj.getWorldBoundingBox().centroid);
    movement.sub(buff);
    mainObj.setPosition(-movement.x, -movement.y, -movement.z, true);
    updateBounding(false, true);
  }
  
  @Override
  public void computePosToCn(Model3D.Orientation finalOrientation)
  {
    OrientedBoundingBox obb = getObjectBoundingBox();
    if (obb.hasVolume()) {
      // Wall pieces use the Z face center of the box and all other orientations the Y face center;
      // without volume nothing is set.
      setPosToCn(finalOrientation == Model3D.Orientation.wall ? obb.getFaceCenterZ() : obb.getFaceCenterY());
    }
  }
  
  public void resetPickState()
  {
    // Only the colour flag is cleared; other pickState fields keep their values.
    pickState.hasColor = false;
  }
  
  /**
   * Runs a Collector over the whole tree from the root, not only this node, and returns its edges
   * list; an empty array is returned when there is no root.
   */
  public Array<BasePoint> getRootPoisFirst() {
    FurnitureObj rootParent = getRootParent();
    if (rootParent != null) {
      Collector c = new Collector();
      rootParent.accept(c);
      return c.edges;
    }
    return new Array();
  }
  
  /**
   * Same full-tree walk as getRootPoisFirst, but returns the collector's nodes list; each call
   * walks the tree again.
   */
  public Array<BasePoint> getRootPoisSecond() {
    FurnitureObj rootParent = getRootParent();
    if (rootParent != null) {
      Collector c = new Collector();
      rootParent.accept(c);
      return c.nodes;
    }
    return new Array();
  }
  
  public PoiSettings getConfig() {
    // Inherits the parent's settings on first use and caches them, so a later setConfig at the
    // root does not reach a descendant that has already cached a value.
    if (config == null) {
      FurnitureObj u = getParent();
      if (u != null) {
        config = u.getConfig();
      }
    }
    return config;
  }
  
  @Override
  public OrientedBoundingBox getExternalModelBB() {
    // Only direct Shadable children in world space are merged; accessories contribute nothing.
    OrientedBoundingBox obb = new OrientedBoundingBox();
    
    obb.reset();
    for (BasicObj child : getChildren()) {
      if ((child instanceof Shadable)) {
        obb.merge(child.getWorldBoundingBox());
      }
    }
    return obb;
  }
  


  /**
   * The boxes of all Shadable children are merged into the entry for this node.
   */
  @Override
  public Map<FurnitureObj, OrientedBoundingBox> getInnerOBBs()
  {
    // SceneItem children add their own maps, so each accessory gets its own entry keyed by itself,
    // and the result covers the whole subtree below this node.
    Map<FurnitureObj, OrientedBoundingBox> inner = new HashMap();
    for (BasicObj child : getChildren()) {
      if ((child instanceof Shadable)) {
        OrientedBoundingBox box = inner.get(this);
        if (box == null) {
          // The first box is copied so that later merges do not change the child's own world box.
          inner.put(this, child.getWorldBoundingBox().copy());
        } else {
          box.merge(child.getWorldBoundingBox());
        }
      } else if ((child instanceof SceneItem)) {
        inner.putAll(child.getInnerOBBs());
      }
    }
    return inner;
  }
  

  /**
   * Component-wise maximum of the localOffset of slotted items that have an accessory parent,
   * starting from zero so negative offsets never lower it, plus this object's own localOffset.
   * Items at (0.5,0,0.2) and (0.3,0.4,-1) with an own offset of (0.1,0.1,0.1) give (0.6,0.5,0.3).
   */
  public Vector3 getMaxBounds()
  {
    Vector3 bounds = new Vector3();
    if (slots != null) {
      for (SceneItem item : slots) {
        if ((item != null) && (item.getAccessoryParent() != null)) {
          if (item.localOffset.x > bounds.x)
            bounds.x = item.localOffset.x;
          if (item.localOffset.y > bounds.y)
            bounds.y = item.localOffset.y;
          if (item.localOffset.z > bounds.z)
            bounds.z = item.localOffset.z;
        }
      }
    }
    return bounds.add(localOffset);
  }
  
  public OrientedBoundingBox computeChildBoundingBox() {
    OrientedBoundingBox obb = new OrientedBoundingBox();
    for (BasicObj child : getChildren()) {
      if ((child instanceof Shadable)) {
        obb.merge(child.getObjectBoundingBox());
      }
    }
    return obb;
  }
  
  @Override
  public boolean isModular() {
    return modular;
  }
  
  public Array<BasePoint> getAnchoredPois() {
    // Only direct children are collected, and the child itself is cast because asConfigPoint
    // returned non-null for it.
    Array<BasePoint> anchored = new Array();
    for (BasicObj child : getChildren()) {
      if ((child.asBasePoint() != null) && (child.asBasePoint().asConfigPoint() != null)) {
        anchored.add((ConfigPoint)child);
      }
    }
    return anchored;
  }
  
  public boolean isFlooring() {
    // Read from the type's flag; see FurnitureType.
    return type.isFlooring;
  }
  
  public boolean isPoiMode() {
    // Requires a config to be found on this node or one of its ancestors.
    return getConfig().isPoiMode();
  }
  
  /**
   * Depth-first through SceneItem children only, stopping at the first node whose forceShown is
   * set.
   */
  public boolean hasForcedShowInTree() {
    if (forceShown) {
      return true;
    }
    for (BasicObj child : getChildren()) {
      if ((child instanceof SceneItem)) {
        FurnitureObj acc = (SceneItem)child;
        if (acc.forceShown) {
          return true;
        }
        if (acc.hasForcedShowInTree()) {
          return true;
        }
      }
    }
    return false;
  }
  
  public boolean hasVisiblePoi() {
    // This object's own POI list only acts as a gate; the visibility test then covers every edge
    // point in the whole root tree.
    if (!poiData.pois.isEmpty()) {
      for (BasePoint poi : getRootPoisFirst()) {
        if (poi.state != PoiController.PoiState.POI_UNVISIBLE) {
          return true;
        }
      }
    }
    return false;
  }
  
  public boolean isBelowMaxBounds() {
    // Returns false when any size component is zero or when size equals the bounds exactly;
    // otherwise every component is compared, so size (1,1,1) against bounds (0.6,0.5,0.3) gives
    // true.
    if ((!VectorUtils.hasZeroComponent(size)) && (!size.equals(getMaxBounds()))) {
      Vector3 maxBounds = getMaxBounds();
      // true only when no component of the size is smaller than the bounds
      return !((size.x < maxBounds.x) || (size.y < maxBounds.y) || (size.z < maxBounds.z));
    }
    return false;
  }
  
  /**
   * Mirrors every slot anchor, POI entry and point entry: positions are transformed by FLIP_X, and
   * rotations are left-multiplied by its conjugate, copied first so the shared constant stays
   * unchanged. Null positions or rotations are skipped.
   */
  public void transformAllAnchors()
  {
    for (AnchorSlot tag : slotConfig.entries) {
      if (tag.position != null) {
        AxisRotations.FLIP_X.transform(tag.position);
      }
      if (tag.rotation != null) {
        tag.rotation.mulLeft(AxisRotations.FLIP_X.cpy().conjugate());
      }
    }
    Iterator poiIterator = poiData.pois.iterator();
    while (poiIterator.hasNext()) {
      PoiEntry poi = (PoiEntry)poiIterator.next();
      if (poi.position != null) {
        AxisRotations.FLIP_X.transform(poi.position);
      }
      if (poi.rotation != null) {
        poi.rotation.mulLeft(AxisRotations.FLIP_X.cpy().conjugate());
      }
    }
    Iterator pointIterator = poiData.points.iterator();
    while (pointIterator.hasNext()) {
      PoiPointEntry poi = (PoiPointEntry)pointIterator.next();
      if (poi.position != null) {
        AxisRotations.FLIP_X.transform(poi.position);
      }
      if (poi.rotation != null) {
        poi.rotation.mulLeft(AxisRotations.FLIP_X.cpy().conjugate());
      }
    }
  }
  
  @Override
  public void remove() {
    // The main mesh reference is dropped before the superclass removal.
    mainObj = null;
    super.remove();
  }
  
  @Override
  public void setAsRoom(boolean is) {
    super.setAsRoom(is);
    // isARoom is read after the superclass has applied the flag, so children copy the resulting
    // value rather than the argument.
    for (BasicObj child : getChildren()) {
      child.setAsRoom(isARoom());
    }
  }
  
  @Override
  public String toString() {
    return getName();
  }
  
  public void translateShadows(float x, float y, float z) {
    for (BasicObj child : getChildren()) {
      // A SceneItem whose type implies motion skips the recursive branch and is translated only if
      // it also passes the SimpleObj check.
      if (((child instanceof SceneItem)) && (!((SceneItem)child).type.accessoryImpliesMotion)) {
        ((SceneItem)child).translateShadows(x, y, z);
      } else if ((child instanceof SimpleObj)) {
        ((SimpleObj)child).translateShadows(x, y, z);
      }
    }
  }
  
  @Override
  public void updateMatrix()
  {
    super.updateMatrix();
    // Both vectors are null if updateMatrix runs during the superclass constructor, before this
    // class assigns its fields; afterwards worldCenter follows every matrix change.
    if ((worldCenter != null) && (localCenter != null)) {
      worldCenter.set(localCenter).mul(getMatrix());
    }
  }
  
  @Override
  public FurnitureObj getParent() {
    return (FurnitureObj)super.getParent();
  }
  
  @Override
  public FurnitureObj getRootParent() {
    return (FurnitureObj)super.getRootParent();
  }
  
  public void setOrientation(Model3D.Orientation finalOrientation) {
    orientation = finalOrientation;
    // Only the wall case changes the effects rotation (90 degrees about X); switching back to
    // floor leaves that rotation in place.
    if (orientation == Model3D.Orientation.wall) {
      effectsSimpleObj.setRotation(Vector3.X.cpy(), 90.0F, false);
    }
  }
  
  public boolean containsAccessory(SceneItem accessory) {
    // Matches by objectId through all SceneItem descendants, not by identity.
    return findAccessoryById(accessory.objectId) != null;
  }
  
  /**
   * Finds the first slot whose name equals the given name ignoring case. The slot is cleared here
   * only when the index is valid and the parent id matches; otherwise the search recurses into
   * children and returns the first non-null result.
   */
  public BasicObj removeAccessory(String name, long parentId) {
    AnchorSlot dataTag = null;
    for (AnchorSlot tag : slotConfig.entries) {
      if (tag.name.equalsIgnoreCase(name)) {
        dataTag = tag;
        break;
      }
    }
    int index = slotConfig.entries.indexOf(dataTag, true);
    FurnitureObj itemParent = getAccessoryParent();
    // In this class getAccessoryParent returns null, so the id is -1 and only a parentId of -1
    // matches; an override that returns a parent gives that parent's id, unless -1 was passed,
    // which still matches.
    long parentRealId = (itemParent != null) && (parentId != -1L) ? itemParent.objectId : -1L;
    if ((index >= 0) && (parentRealId == parentId)) {
      // If the slot is already empty, null is returned at once and the children are not searched.
      BasicObj item = slots.get(index);
      slots.set(index, null);
      if (item != null) {
        getChildren().removeValue(item, true);
      }
      return item;
    }
    for (BasicObj child : getChildren()) {
      // children that are not accessories fail the cast and are skipped
      try
      {
        SceneItem acc = (SceneItem)child;
        if (acc != null) {
          BasicObj removed = acc.removeAccessory(name, parentId);
          if (removed != null) {
            return removed;
          }
        }
      }
      catch (Exception e) {}
    }
    return null;
  }
  


  /**
   * Null input leaves everything unchanged. Otherwise the slot entries and source are replaced,
   * and slots is rebuilt with one null per entry, which drops any earlier attachments and keeps
   * indices aligned.
   */
  public void setSlots(SymmetryIndex tags)
  {
    if (tags != null) {
      slotConfig.entries.clear();
      slotConfig.entries.addAll(tags.entries);
      slotConfig.source = tags.source;
      if (tags.entries != null) {
        slots = new Array(tags.entries.size);
        for (int i = 0; i < tags.entries.size; i++) {
          slots.add(null);
        }
      }
    }
  }
  
  /**
   * The final poiData instance is kept and its two lists are refilled, so holders of that instance
   * see the new entries; null input is ignored.
   */
  public void setPoiData(PoiData poiData) {
    if (poiData != null) {
      this.poiData.pois.clear();
      this.poiData.pois.addAll(poiData.pois);
      this.poiData.points.clear();
      this.poiData.points.addAll(poiData.points);
    }
  }
  
  public <Data> void createAttributes(long filterId, boolean deep, MaterialUsage usage, Data data)
  {
    // Works on the same selection as getSimpleObjects with the given id and depth; objects that
    // are not Shadable are skipped.
    for (SimpleObj shadable : getSimpleObjects(filterId, deep)) {
      if ((shadable instanceof Shadable)) {
        ((Shadable)shadable).createAttribute(usage, data);
      }
    }
  }
  
  public <Data> void createAttributes(long meshID, boolean deep, String key, MaterialUsage usage, Data data) {
    for (SimpleObj shadable : getSimpleObjects(meshID, deep)) {
      if ((shadable instanceof Shadable)) {
        ((Shadable)shadable).createAttribute(key, usage, data);
      }
    }
  }
  
  public boolean applyShadeToMeshes(RenderResourceDescriptor shader, InnerArray<String> filters, long id, boolean deepSearch) {
    boolean isOK = true;
    for (SimpleObj shadable : getSimpleObjects(id, deepSearch)) {
      if ((shadable instanceof Shadable)) {
        // The result is combined with &=, so every mesh is still shaded after a failure, and the
        // result is true when there are no meshes at all.
        isOK &= shadable.applyShade(shader, filters);
      }
    }
    return isOK;
  }
  
  public Array<SimpleObj> getSimpleObjects(long meshID, boolean deep) {
    Array<SimpleObj> matList = new Array();
    collectSimpleObjects(matList, meshID, deep);
    return matList;
  }
  
  /**
   * A node matches when its accessory parent's id, or -1 without a parent, equals meshID; in this
   * class that means meshID -1. A match adds its direct SimpleObj children and, when deep,
   * recurses into each SceneItem child with that child's own objectId. A non-matching node passes
   * the same id down to its SceneItem children.
   */
  public void collectSimpleObjects(Array<SimpleObj> matList, long meshID, boolean deep) {
    FurnitureObj parentObj = getAccessoryParent();
    if ((parentObj != null ? parentObj.objectId : -1L) == meshID) {
      for (BasicObj child : getChildren()) {
        if ((child instanceof SimpleObj)) {
          matList.add((SimpleObj)child);
        }
      }
      if (deep) {
        for (BasicObj child : getChildren()) {
          if ((child instanceof SceneItem)) {
            SceneItem acc = (SceneItem)child;
            acc.collectSimpleObjects(matList, acc.objectId, true);
          }
        }
      }
    } else {
      for (BasicObj child : getChildren()) {
        if ((child instanceof SceneItem)) {
          ((SceneItem)child).collectSimpleObjects(matList, meshID, deep);
        }
      }
    }
  }
  
  /**
   * An unlabeled item goes to the first slot of this object that fits the item's tag source; a
   * labeled item is matched by name, creation time and source through the whole root tree. Every
   * failing branch removes the item before throwing. Returns false, without throwing, when item or
   * slots is null or when no slot fits and no child of the exact class SceneItem exists.
   */
  public boolean attachAccessory(SceneItem item, SceneController controller, Map<SceneItem, FurnitureObj> childrenToItem, boolean sameLocUse, Model3D.Pose shape) throws AccessoryException
  {
    boolean success = false;
    if ((item != null) && (slots != null))
    {
      String label = item.label;
      long timeCreate = item.createdAt;
      if ((label == null) || (label.isEmpty())) {
        Filter tagImportSourceFilter = item.slotConfig.source;
        Array<AnchorSlot> candidateSlots = slotConfig.filterByTags(tagImportSourceFilter);
        AnchorSlot target = null;
        int candidateCount = candidateSlots.size;
        if (candidateCount == 0) {
          Gdx.app.debug("Accessory not compatible", "No slot with the accessory type and location exists in this furniture");
        } else {
          if (candidateCount > 1) {
            Gdx.app.log("Accessory not compatible", "Too much slot with the accessory type and location exists in the furniture : get the first one");
          }
          target = candidateSlots.iterator().next();
        }
        if (target != null) {
          int index = slotConfig.entries.indexOf(target, true);
          if (index > -1) {
            return attachAt(item, index, target, controller, childrenToItem, sameLocUse, shape);
          }
          item.remove();
          throw new AccessoryException(item, this, "Accessory index error on default anchor");
        }
        for (BasicObj child : getChildren()) {
          // The class comparison is exact, so subclasses of SceneItem are not tried, and only the
          // first matching child is asked.
          if (child.getClass() == SceneItem.class)
          {
            if (!((SceneItem)child).attachAccessory(item, controller, childrenToItem, sameLocUse, shape)) {
              item.remove();
              throw new AccessoryException(item, this, "Accessory is not compatible");
            }
            return true;
          }
        }
      } else {
        FurnitureObj root = getRootParent();
        if (root == null) {
          item.remove();
          throw new AccessoryException(item, null, "Accessory parent not found : not parent, no scene available");
        }
        NameFinder parentFinder = new NameFinder(label, timeCreate, item.slotConfig.source);
        root.accept(parentFinder);
        AnchorSlot parentTag = parentFinder.matchTag;
        FurnitureObj parentItem = parentFinder.match;
        if ((parentItem != null) && (parentTag != null)) {
          // The index is looked up in the matched parent's own slot list, because slots belong to
          // that parent.
          int index = parentItem.slotConfig.entries.indexOf(parentTag, true);
          if (index > -1) {
            return parentItem.attachAt(item, index, parentTag, controller, childrenToItem, sameLocUse, shape);
          }
          item.remove();
          throw new AccessoryException(item, parentItem, "Accessory anchor not found : invalid index");
        }
        item.remove();
        throw new AccessoryException(item, null, "Accessory parent not found");
      }
    }
    return success;
  }
  
  public void createPois(FurnitureObj beforeMotionObj)
  {
    if (poiData == null) {
      return;
    }
    // Settings come from beforeMotionObj when one is passed, otherwise from this object's chain of
    // ancestors.
    PoiSettings config = beforeMotionObj == null ? getConfig() : beforeMotionObj.getConfig();
    if ((config.isPoiMode()) && (config.poiMode == PoiSettings.PoiMode.ONLY_ADD_POI))
    {
      // anchored POIs are merged into the first anchored one
      InnerArray<PoiEntry> rem = new InnerArray(16);
      PoiEntry first = null;
      Iterator mergeIterator = poiData.pois.iterator();
      while (mergeIterator.hasNext()) {
        PoiEntry poi = (PoiEntry)mergeIterator.next();
        if (poi.isShadePoi) {
          if (first == null) {
            first = poi;
          } else {
            // Three anchored POIs with anchor lists [a], [b] and [c] become one POI with [a,b,c]
            // plus none of the other two; removal is collected and done after the loop so the list
            // is not changed while it is being iterated.
            first.anchorIds.addAll(poi.anchorIds);
            rem.add(poi);
          }
        }
      }
      poiData.pois.removeAll(rem, true);
    }
    Iterator poiIterator = poiData.pois.iterator();
    while (poiIterator.hasNext()) {
      PoiEntry data = (PoiEntry)poiIterator.next();
      // Each entry becomes a ConfigPoint built against this object; it is posed from the entry and
      // then hidden.
      ConfigPoint poi = new ConfigPoint(data, this);
      poi.anchored = data.isShadePoi;
      poi.strictMatch = data.strictMatch;
      applyPose(data, poi);
      // The direction is +Z rotated by the point's rotation; info points below use the conjugate
      // rotation instead.
      poi.direction.set(Vector3.Z.cpy().mul(poi.getRotation().cpy()).nor());
      poi.hide();
      SymmetryIndex tags = slotConfig;
      // Each anchor id maps to the id of the first slot whose name equals it ignoring case, so
      // slots must be set before this runs for names to resolve.
      for (String anchorId : poi.anchorIds) {
        for (AnchorSlot tag : tags.entries) {
          if (tag.name.equalsIgnoreCase(anchorId)) {
            poi.anchorNames.add(tag.id);
            break;
          }
        }
      }
      // An id that matched no slot leaves the two lists with different sizes, for example
      // [left,right] with only left found gives 2 against 1; this is only logged, and only for
      // points not valid for placement.
      if ((!poi.isValidForPlacement()) && (poi.anchorIds.size() != poi.anchorNames.size())) {
        Gdx.app.error("ConfigPoi Error", "Parsing error in anchor names: an anchor id was not found for POI " + poi.getName());
      }
    }
    Iterator pointIterator = poiData.points.iterator();
    while (pointIterator.hasNext()) {
      PoiPointEntry data = (PoiPointEntry)pointIterator.next();
      InfoPoint poi = new InfoPoint(data, this);
      applyPose(data, poi);
      poi.direction.set(Vector3.Z.cpy().mul(poi.getRotation().cpy().conjugate()).nor());
      poi.hide();
    }
  }
  
  public void setForceShown(boolean forceShown) {
    // Propagates recursively through SceneItem children, so the whole accessory subtree gets the
    // same value.
    this.forceShown = forceShown;
    for (BasicObj child : getChildren()) {
      if ((child instanceof SceneItem)) {
        ((SceneItem)child).setForceShown(forceShown);
      }
    }
  }
  
  /**
   * Replaces the slot at index: any previous occupant is reported, detached and recorded with its
   * sub-accessories. The item is posed from the explicit pose or from the slot, the attachment is
   * refused if its box overlaps another part of modular furniture, and the root is lifted when a
   * motion-implying accessory changes. Returns true only when the item was stored.
   */
  public final boolean attachAt(SceneItem item, int index, AnchorSlot tag, SceneController controller, Map<SceneItem, FurnitureObj> childrenToFurnitureObj, boolean sameLocUse, Model3D.Pose position)
  {
    boolean allowAttach = true;
    SceneItem old = slots.get(index);
    if (old != null) {
      if (controller != null) {
        controller.objectChanged(old.getRootParent(), old.label, old.createdAt, true);
      }
      getChildren().removeValue(old, true);
      if (childrenToFurnitureObj != null) {
        // Recording the old accessory's subtree lets the caller reattach its sub-accessories to
        // the new item.
        registerSubtree(childrenToFurnitureObj, old);
      }
    }
    if (sameLocUse) {
      // An explicit pose rotates the item about the centroid of its own child box and then
      // positions it; otherwise the slot's rotation and position are used.
      if (position != null) {
        Vector3 equivalence = position.position;
        item.rotateAround(position.rotation, item.computeChildBoundingBox().centroid, true);
        item.setPosition(equivalence.x, equivalence.y, equivalence.z, true);
      } else {
        item.setRotation(tag.rotation.cpy(), true);
        Vector3 pos = tag.position;
        item.setPosition(pos.x, pos.y, pos.z, true);
        // With a unit normal (1,0,0) the matrix below has diagonal (-1,1,1) and zero
        // off-diagonals, so x is negated about the anchor; in general the diagonal holds the other
        // two squared components minus the own squared component. The matrix is symmetric, so the
        // storage order of values does not change it.
        if (tag.symmetry != null) {
          // reflection through the plane of normal mirrorPlane that passes by the anchor position
          Matrix42 mirror = new Matrix42();
          float gradient = tag.symmetry.x;
          float offset = tag.symmetry.y;
          float c = tag.symmetry.z;
          float x1 = tag.position.x;
          float y1 = tag.position.y;
          float z1 = tag.position.z;
          mirror.setIdentity();
          mirror.translate(x1, y1, z1);
          // A shared scratch matrix; all sixteen entries are overwritten below, so earlier
          // contents do not matter.
          Matrix42 cMat = Matrix42.TEMP;
          float[] values = cMat.values;
          values[0] = (-gradient * gradient + offset * offset + c * c);
          values[1] = (-2.0F * offset * gradient);
          values[2] = (-2.0F * c * gradient);
          values[3] = 0.0F;
          values[4] = (-2.0F * gradient * offset);
          values[5] = (-offset * offset + gradient * gradient + c * c);
          values[6] = (-2.0F * offset * c);
          values[7] = 0.0F;
          values[8] = (-2.0F * gradient * c);
          values[9] = (-2.0F * offset * c);
          values[10] = (-c * c + gradient * gradient + offset * offset);
          values[11] = 0.0F;
          values[12] = 0.0F;
          values[13] = 0.0F;
          values[14] = 0.0F;
          values[15] = 1.0F;
          // Translate to the anchor, reflect, translate back: the reflection plane passes through
          // the anchor position.
          mirror.mul(cMat);
          mirror.translate(-x1, -y1, -z1);
          item.setReflection(new Matrix4(mirror.values));
        }
        ConfigPoint anchor;
        if ((item.asBasePoint() != null) && (item.asBasePoint().asConfigPoint() != null)) {
          anchor = item.asBasePoint().asConfigPoint();
          anchor.originalPosition = anchor.getPosition().cpy();
        }
      }
      FurnitureObj parent = getRootParent();
      if (parent.modular) {
        // a slightly shrunk copy of the item's box must not collide with the other parts
        Map<FurnitureObj, OrientedBoundingBox> localOBBs = parent.getInnerOBBs();
        // The box is copied so that shrinking it does not change the box stored in the map, which
        // the loop below still compares against. Copying the get result fails with a null
        // pointer if the item's box was not collected by getInnerOBBs.
        OrientedBoundingBox obb = localOBBs.get(item).copy();
        // Shrinks the copy by a tenth on every axis, so a size of (2,1,0.5) becomes
        // (1.8,0.9,0.45), which lets parts that only touch pass; set is then called with the new
        // size.
        Vector3 obbSize = obb.size;
        float x1 = obbSize.x;
        float y1 = obbSize.y / 10.0F;
        float z1 = obbSize.z / 10.0F;
        obbSize.set(x1 - Math.abs(x1 / 10.0F), obb.size.y - Math.abs(y1), obb.size.z - Math.abs(z1));
        obb.set(obb.centroid, obb.axisX, obb.axisY, obb.axisZ, obb.size, obb.offset);
        // Any other enabled entry that intersects the shrunk box refuses the attachment; disabled
        // entries, or a disabled item, never block.
        for (FurnitureObj i : localOBBs.keySet()) {
          if ((i != item) && (i.enabled) && (item.enabled) && 
            (localOBBs.get(i).intersects(obb, true))) {
            allowAttach = false;
            break;
          }
        }
      }
    }
    if (SceneController.motionEnabled && (((item == null) && (old != null) && (old.type.accessoryImpliesMotion)) || ((item != null) && (item.type.accessoryImpliesMotion))))
    {
      // Boxes are rotated by the inverse of the root's rotation so that heights are compared in
      // the furniture's own frame, with Y as the vertical axis.
      Quaternion localRot = getRootParent().getRotation().cpy().conjugate();
      // The base box excludes the item so that the new accessory does not count toward the
      // furniture's own height.
      OrientedBoundingBox baseOBB = getRootParent().getWorldBoundingBoxWithout(item);
      baseOBB.rotate(localRot);
      OrientedBoundingBox accessoryOBB = null;
      OrientedBoundingBox accessoryChildrenOBB;
      // The old accessory's child box is extended to include the new item's world position, so the
      // difference below is measured from where the item sits.
      if (old != null) {
        accessoryChildrenOBB = old.computeChildBoundingBox();
        accessoryChildrenOBB.rotate(localRot);
        if (item != null) {
          accessoryChildrenOBB.includePoint(item.getWorldPosition());
        }
      } else {
        accessoryChildrenOBB = null;
      }
      if (item != null) {
        accessoryOBB = item.getExternalModelBB();
        accessoryOBB.rotate(localRot);
      }
      Vector3 accessoryVector = new Vector3();
      Vector3 baseFaceCenterY = baseOBB.getFaceCenterY();
      if ((accessoryOBB != null) && (accessoryOBB.hasVolume())) {
        // When the new accessory's top height passes the check against the base's Y face with
        // tolerance 1.0, the lift grows by the accessory height minus the old children's height: a
        // new height of 0.1 replacing 0.08 adds 0.02.
        if (VectorUtils.isWithinUpperBound(accessoryOBB.centroid.cpy().add(accessoryOBB.axisY.cpy().setLength(accessoryOBB.size.y / 2.0F)).y, baseFaceCenterY.y, 1.0F))
        {
          if ((accessoryChildrenOBB != null) && (accessoryChildrenOBB.hasVolume()))
          {
            if (accessoryOBB.hasVolume()) {
              accessoryVector.add(Vector3.Y.cpy().scl(accessoryOBB.size.y - accessoryChildrenOBB.size.y));
            } else {
              accessoryVector.add(Vector3.Y.cpy().scl(-accessoryChildrenOBB.size.y));
            }
          }
          else if (accessoryOBB.hasVolume()) {
            accessoryVector.add(Vector3.Y.cpy().scl(accessoryOBB.size.y));
          }
        }
        // The gap between the old children's Y face and the new accessory's Y face is added as
        // well, so the new support surface takes the place of the old one.
        Vector3 itemSupport = accessoryOBB.getFaceCenterY();
        if ((accessoryChildrenOBB != null) && (accessoryChildrenOBB.hasVolume())) {
          Vector3 currentChildrenFaceCenterY = accessoryChildrenOBB.getFaceCenterY();
          float diff = currentChildrenFaceCenterY.y - itemSupport.y;
          accessoryVector.add(0.0F, diff, 0.0F);
        }
      } else if ((accessoryChildrenOBB != null) && (accessoryChildrenOBB.hasVolume()) && 
        (VectorUtils.isWithinUpperBound(new Vector3().set(accessoryChildrenOBB.centroid).add(Vector3.Y.cpy().scl(accessoryChildrenOBB.size.y / 2.0F)).y, baseFaceCenterY.y, 1.0F))) {
        // With no new accessory volume, the old children's height is taken away to lower the root.
        accessoryVector.add(Vector3.Y.cpy().scl(-accessoryChildrenOBB.size.y));
      }
      // The root moves by the lift and its shadows by the opposite amount, so the shadows stay
      // where they were.
      getRootParent().setPosition(accessoryVector.x, accessoryVector.y, accessoryVector.z, true);
      accessoryVector.scl(-1.0F);
      getRootParent().translateShadows(accessoryVector.x, accessoryVector.y, accessoryVector.z);
    }
    if (allowAttach)
    {
      // The slot is filled only after all checks; on refusal the slot array is not written.
      slots.set(index, item);
      
      if ((controller != null) && (getConfig().isPoiMode()) && (getAccessoryParent() != null)) {
        if ((pickState.enabled) && (!item.visible)) {
          ((SceneItem)this).hideRepresentation();
        }
      }
      // Nesting depth: the child of a SceneItem whose groupId is 2 gets 3, a child of a
      // non-accessory parent gets 1, and an item with no parent gets 0.
      if (item.getParent() != null) {
        if ((item.getParent() instanceof SceneItem)) {
          item.groupId = (((SceneItem)item.getParent()).groupId + 1);
        } else {
          item.groupId = 1;
        }
      } else {
        item.groupId = 0;
      }
      return true;
    }
    // On refusal the item is taken out and the displaced accessory, already detached above, is
    // handed back to the controller.
    removeChild(item);
    if ((old != null) && (controller != null))
    {
      controller.onSceneItem(old);
    } return false;
  }
  
  /**
   * Maps the root and every SceneItem below it to this object, then detaches those descendants
   * from their parents; removal happens after each loop so the child list is not changed while it
   * is iterated.
   */
  public final void registerSubtree(Map<SceneItem, FurnitureObj> children, SceneItem root) {
    children.put(root, this);
    Array<BasicObj> subTree = new Array();
    for (BasicObj child : root.getChildren()) {
      if ((child instanceof SceneItem)) {
        subTree.add(child);
        registerSubtree(children, (SceneItem)child);
      }
    }
    root.getChildren().removeAll(subTree, true);
  }
  
  public void selectSubtree(Pickable.Selection selectionMode) {
    // The whole tree is set to unselected first, so only this node and its direct Shadable
    // children end up with the requested mode.
    getRootParent().setSelection(Pickable.Selection.NOT_SELECTED);
    selection = selectionMode;
    for (BasicObj child : getChildren()) {
      if ((child instanceof Shadable)) {
        child.setSelection(selectionMode);
      }
    }
  }
  
  @Override
  public void clearAll() {}
  
  public SceneItem getAccessoryParent()
  {
    // Returns null in this class; the id checks in removeAccessory, collectSimpleObjects and
    // attachAt rely on what this returns.
    return null;
  }
  
  public SceneItem findAccessoryById(long id)
  {
    // Depth-first search: each accessory is tested before its own sub-accessories, and the first
    // match is returned.
    for (BasicObj child : getChildren()) {
      if ((child instanceof SceneItem)) {
        SceneItem acc = (SceneItem)child;
        if (acc.objectId == id) {
          return acc;
        }
        SceneItem found = acc.findAccessoryById(id);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
  
  public void setConfig(PoiSettings config) {
    // Walks up to the topmost ancestor and stores the settings only there; descendants read them
    // through getConfig.
    FurnitureObj u = getParent();
    if (u != null) {
      u.setConfig(config);
    } else {
      this.config = config;
    }
  }
  
  public boolean isAllPoiMode() {
    // True only when POI mode is off and the mode is ALL_POI.
    return (!isPoiMode()) && (getConfig().poiMode == PoiSettings.PoiMode.ALL_POI);
  }
  
  public static enum FurnitureType
  {
    /**
     * Only CARPET, PARQUET, ROOLS and TILES are flooring, and FOOT is the only type whose
     * accessory implies motion, which is what triggers the root lift in attachAt.
     */
    UNDEFINED(false, false),  ARMCHAIR(false, false),  SOFA(false, false),  TABLE(false, false),  CHAIR(false, false),  CARPET(true, false),  PARQUET(true, false),  ROOLS(true, false),  TILES(true, false),  ARMREST(false, false),  FOOT(false, true),  SEAT(false, false);
    
    public final boolean isFlooring;
    
    public final boolean accessoryImpliesMotion;
    
    private FurnitureType(boolean isFlooring, boolean accessoryImpliesMotion) {
      this.isFlooring = isFlooring;
      this.accessoryImpliesMotion = accessoryImpliesMotion;
    }
  }
}

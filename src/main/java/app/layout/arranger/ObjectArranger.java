package app.layout.arranger;

import app.camera.trackball.CameraFocusController;
import app.camera.trackball.CameraInputHandler;
import app.cupboard.profile.RailsModel;
import app.collision.obb.ItemSpreader;
import app.collision.obb.OrientedBoundingBox;
import dimension.DimensionOverlay;
import dimension.TextStyle;
import app.editor.tools.DirectDrag;
import app.placement.errors.FurnitureNoRoomException;
import app.reactive.Observable;
import app.reactive.ValueSubject;
import app.render.overlay.VectorUtils;
import app.render.scene2.SceneSettings;
import app.scene.objects.FurnitureObj;
import app.scene.objects.LineBox;
import app.scene.objects.PoiComposite;
import app.scene.objects.SceneItem;
import app.selection.ClickSignal;
import app.selection.ObjectPicker;
import app.selection.PickingProcessor;
import app.selection.SelectionPicker;
import app.selection.SelectionSet;
import app.visualization.toolbar.ObjectPickHandler;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import d.a.e.a.array.InnerArray;

import java.util.HashMap;
import java.util.Map;


/**
 * Keeps track of the objects placed in the scene, places them and records the history of their
 * positions.
 */

public class ObjectArranger implements ObjectListener, Disposable {

  public interface ArrangerOwner {
  }

  static {
    new Color(1f, 1f, 1f, 0.4f);
    new Color(1f, 0.2f, 0.1f, 1f);
  }

  public final CameraInputHandler scene;

  public final ItemSpreader floorPlan;
  /**
   * Keeps track of objects placed in the room. It is notified of objects added to the room and
   * removed from the room by {@link ObjectArranger#addObject(BasicObj)}
   * and {@link ObjectArranger#removeObject(BasicObj)}.
   */
  public final InnerArray<FurnitureObj> objects;
  /**
   * Keeps track of all objects in the scene.
   */
  public final Array<BasicObj> allObjects;
  /**
   * Keeps track of every place an object has been.
   *
   * @see ObjectArranger.PositionSnapshot
   */
  public ValueSubject<PositionSnapshot> history;

  public final ObjectPickHandler selection;

  public final PoiComposite tracker;
  /** Dimension lines of objects. */
  public final DimensionOverlay highlighter;

  public final SelectionPicker objectMover;

  public ArrangerOwner owner;

  public PickingProcessor wallPlacer;

  public ObjectPicker roomPlacer;
  /**
   * Determines whether objects should be placed at a default location (0,0,0) when they're added to
   * an empty room.
   */
  public boolean autoPlace;

  /**
   * Bounding box of the selected objects.
   */
  public OrientedBoundingBox selectionBox;

  public ClickSignal objectValidator;

  public DirectDrag collisionSolver;
  /**
   * Keeps track of the current selection of objects.
   */
  public SelectionSet objectSet;

  /** The room object, if one was added. */
  public FurnitureObj room;

  /** Size of the floor, used to snap a single object to the walls. */
  public final Vector2 floorSize;

  /** The parts of the screen the 3D view may use. */
  public final ScreenLayout screenLayout = new ScreenLayout();

  /**
   * Convenient way of temporarily storing the positions of objects to record their movements.
   */
  public static class PositionSnapshot {
    public Map<Long, Model3D.Pose> positions;
    public long id;

    public PositionSnapshot(Map<Long, Model3D.Pose> positions, long id) {
      this.positions = positions;
      this.id = id;
    }
  }

  /**
   * Creates the internal helpers.
   *
   * @param cameraInput The manager of the scene.
   */
  public ObjectArranger(final CameraInputHandler cameraInput) {
    this.floorSize = new Vector2();

    this.scene = cameraInput;

    this.wallPlacer = new PickingProcessor();
    this.roomPlacer = new ObjectPicker();
    this.objectSet = this.roomPlacer.selection;
    this.objectValidator = new ClickSignal();
    this.floorPlan = new ItemSpreader();

    objects = new InnerArray<>(16);
    allObjects = new Array<>();
    history = new ValueSubject<>();

    selection = new ObjectPickHandler();

    tracker = new PoiComposite(null, objects);

    final TextStyle fontInit = TextStyle.MONTSERRAT_STYLE;

    highlighter = new DimensionOverlay(null, cameraInput, fontInit);

    objectMover = new SelectionPicker(highlighter);

    objectMover.enabled = false;
    objectValidator.enabled = false;
  }

  /**
   * Find an object from its {@link ObjectArranger} {@code id}. Special treatment if the
   * {@code id}
   * passed is {@code -1}: it will return the first item in {@link ObjectArranger#objects}.
   *
   * @param id the id of the object you want to find.
   * @return the object if found, null otherwise.
   */
  public FurnitureObj findById(final long id) {
    // -1 returns the first object, and objects.get(0) fails when the list is empty. The room is
    // only checked after the object list is searched.
    if (id == -1) {
      return objects.get(0);
    } else {
      for (final FurnitureObj object : objects) {
        if (object.objectId == id) {
          return object;
        }
      }
    }
    if (this.room != null && this.room.objectId == id) {
      return this.room;
    } else {
      return null;
    }
  }

  public void recordPositions(final InnerArray<FurnitureObj> objectsToRecord) {
    Map<Long, Model3D.Pose> newPositions = new HashMap<>();

    if (objectsToRecord.size > 0) {
      for (final FurnitureObj object : objectsToRecord) {
        newPositions.put(object.objectId, new Model3D.Pose(
          object.getPosition(), object.getRotation()
        ));
      }
      // The id -1 marks a snapshot that holds several objects. No snapshot is published when the
      // list is empty, but the owner is still updated.
      this.history.setValue(new PositionSnapshot(newPositions, -1));
    }

    ((CameraFocusController) this.owner).updateBounds(this.getBoundsExcludingRooms());
  }

  public InnerArray<FurnitureObj> copyObjects() {
    final InnerArray<FurnitureObj> copy = new InnerArray<>(16);
    // The room is kept apart from objects, so it is appended last when it exists.
    copy.addAll(this.objects);
    if (this.hasRoom()) {
      copy.add(this.room);
    }
    return copy;
  }

  /**
   * Get the bounding box enclosing all objects.
   *
   * @return objects bounding box
   */
  public OrientedBoundingBox getObjectsBounds() {
    OrientedBoundingBox box = new OrientedBoundingBox();
    box.reset();

    for (final BasicObj object : this.allObjects) {
      box.merge((object.getWorldBoundingBox()));
    }

    return box;
  }

  /**
   * Remove all objects and release the helpers.
   */
  @Override
  public void dispose() {
    if (this.roomPlacer != null) {
      this.roomPlacer.dispose();
    }
    if (this.wallPlacer != null) {
      this.wallPlacer.dispose();
    }
    if (this.objectValidator != null) {
      this.objectValidator.dispose();
    }

    this.roomPlacer = null;
    this.wallPlacer = null;
    this.objectValidator = null;

    for (final FurnitureObj object : objects) {
      object.remove();
    }
    objects.clear();
    for (final BasicObj object : this.allObjects) {
      object.remove();
    }
    this.allObjects.clear();

    if (this.history != null) {
      this.history.dispose();
    }
    this.history = null;
    this.highlighter.remove();
  }

  /**
   * Allows to compute the bounding box of all objects by discarding rooms.
   *
   * @return the bounding box
   */
  public OrientedBoundingBox getBoundsExcludingRooms() {
    OrientedBoundingBox bounding_box = new OrientedBoundingBox();
    bounding_box.reset();

    for (final BasicObj object : this.allObjects) {
      if (!object.isARoom()) {
        bounding_box.merge(object.getWorldBoundingBox());
      }
    }

    return bounding_box;
  }

  /**
   * Compute the enclosing bounding box of all objects, except rooms.
   *
   * @return the bounding box
   */
  public BoundingBox getBoundingBox() {
    BoundingBox bounding_box = new BoundingBox();
    bounding_box.inf();

    for (final BasicObj object : this.allObjects) {
      if (!object.isARoom()) {
        bounding_box.ext(object.getWorldBoundingBox().getBoundingBox());
      }
    }

    return bounding_box;
  }

  public Observable<PositionSnapshot> getHistory() {
    return this.history;
  }

  public boolean hasObjects() {
    return !objects.isEmpty();
  }

  /**
   * @return True if at least one object of the scene is shown.
   */
  public boolean hasVisibleObject() {
    for (final BasicObj object : this.allObjects) {
      if (object.getVisibility()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasRoom() {
    return this.room != null;
  }

  /**
   * @return True if there are dimensions shown. False otherwise.
   */
  public boolean isBusy() {
    return this.highlighter != null && this.highlighter.hasDimensions();
  }

  public boolean hasSingleObject() {
    return this.objects.size == 1;
  }

  /**
   * Snap a single object to the walls.
   */
  public void snapToWall() {
    // Snaps only when there is exactly one object and no room. Otherwise the floor size is the
    // only wall reference there is.
    if (this.objects.size == 1 && !this.hasRoom()) {
      final FurnitureObj object_to_snap = objects.get(0);

      // Reset to the origin first so that the bounding box read below does not include any earlier
      // position.
      object_to_snap.setPosition(0, 0, 0, false);

      // The snapping point, which is somewhere at the center of the wall, aligned with the center
      // of the object to snap.
      final Vector3 wall_contact_point = new Vector3();

      switch (object_to_snap.markerCenter) {
        case NORTH:
          wall_contact_point.set(0, 0, -this.floorSize.y / 2f);
          break;

        case NORHT_EAST:
          wall_contact_point.set(this.floorSize.x / 2f, 0, -this.floorSize.y / 2f);
          break;

        case EAST:
          wall_contact_point.set(this.floorSize.x / 2f, 0, 0);
          break;

        case SOUTH_EAST:
          wall_contact_point.set(this.floorSize.x / 2f, 0, this.floorSize.y / 2f);
          break;

        case SOUTH:
          wall_contact_point.set(0, 0, this.floorSize.y / 2f);
          break;

        case SOUTH_WEST:
          wall_contact_point.set(-this.floorSize.x / 2f, 0, this.floorSize.y / 2f);
          break;

        case WEST:
          wall_contact_point.set(-this.floorSize.x / 2f, 0, 0);
          break;

        case NORTH_WEST:
          wall_contact_point.set(-this.floorSize.x / 2f, 0, -this.floorSize.y / 2f);
          break;

        default:
          break;
      }

      // Now, find the actual center of the bounding box, to match it with the center of the wall.

      OrientedBoundingBox object_bbox = object_to_snap.getWorldBoundingBox();
      Vector3 object_bbox_min = new Vector3().set(object_bbox.center);
      Vector3 object_bbox_dimensions = object_bbox.getSize();
      // Rotates the size into the object's local axes and makes each component positive, so that
      // half-extents can be measured along each axis.
      object_bbox_dimensions.mul(object_bbox.getQuaternion().conjugate());
      VectorUtils.makeAbsolute(object_bbox_dimensions);

      Vector3 offset = new Vector3();
      Vector3 current_vertex_position = new Vector3();

      switch (object_to_snap.widthAxis) {
        case BACK:
          current_vertex_position.set(object_bbox_min).add(object_bbox_dimensions.x / 2f, 0f, 0f);
          break;
        case FRONT:
          current_vertex_position.set(object_bbox_min).add(-object_bbox_dimensions.x / 2f, 0f, 0f);
          break;
        case CENTER:
          current_vertex_position.set(object_bbox_min);
          break;
        default:
          break;
      }
      // Each axis setting chooses which face of the box, or its center, is lined up with the
      // contact point. The offset accumulates the difference along X, then Y, then Z.
      offset.add(wall_contact_point.x - current_vertex_position.x, 0f, 0f);

      switch (object_to_snap.depthAxis) {
        case BACK:
          current_vertex_position.set(object_bbox_min).add(0f, object_bbox_dimensions.y / 2f, 0f);
          break;
        case FRONT:
          current_vertex_position.set(object_bbox_min).add(0f, -object_bbox_dimensions.y / 2f, 0f);
          break;
        case CENTER:
          current_vertex_position.set(object_bbox_min);
          break;
        default:
          break;
      }
      offset.add(0f, wall_contact_point.y - current_vertex_position.y, 0f);

      switch (object_to_snap.heightAxis) {
        case BACK:
          current_vertex_position.set(object_bbox_min).add(0f, 0f, object_bbox_dimensions.z / 2f);
          break;
        case FRONT:
          current_vertex_position.set(object_bbox_min).add(0f, 0f, -object_bbox_dimensions.z / 2f);
          break;
        case CENTER:
          current_vertex_position.set(object_bbox_min);
          break;
        default:
          break;
      }
      offset.add(0f, 0f, wall_contact_point.z - current_vertex_position.z);
      // basePosition is added so that the stored offset of the model origin from the box is
      // respected.
      offset.add(object_to_snap.basePosition);

      object_to_snap.setPosition(offset.x, offset.y, offset.z, true);
    }
  }

  public void showAll() {
    for (final BasicObj object : this.allObjects) {
      object.show();
    }
  }

  /**
   * Record the object in relevant data-structures and places in the scene.
   *
   * @param rootObject Object being added to the room. Is not necessarily a room-wall.
   */
  @Override
  public void addObject(final BasicObj rootObject) {
    if (rootObject != null) {
      // Every object is recorded in allObjects, even one that is not a FurnitureObj. For such an
      // object the cast fails, and it is then skipped silently.
      this.allObjects.add(rootObject);

      try {
        final FurnitureObj object = (FurnitureObj) rootObject;
        placeObject(object);

        if (object.isARoom()) {
          this.room = object;
        } else {
          objects.add(object);
        }
        object.computePosToCn(object.orientation);
        object.updateLocalCenter();

        // A line box is attached only when bit 0x10 of the tracker flags is set. Any existing line
        // box for the object is removed first, to avoid duplicates.
        if ((this.tracker.flags & 0x10) == 16) {
          if (this.tracker.modelsByKey != null) {
            if (this.tracker.modelsByKey.containsKey(object)) {
              this.tracker.removeModel(object);
            }
            this.tracker.modelsByKey.put(
              object,
              new LineBox(tracker, object.getWorldBoundingBox(),
                PoiComposite.DEFAULT_COLOR
              )
            );
          }
        }
      } catch (final ClassCastException e) {
        return;
      }
    }
  }

  public Array<RailsModel> getRoomObjects() {
    Array<RailsModel> roomObjects = new Array<RailsModel>();
    for (final FurnitureObj object : this.objects) {
      if (object.getClass() == RailsModel.class) {
        roomObjects.add((RailsModel) object);
      }
    }
    return roomObjects;
  }

  @Override
  public void removeObject(final BasicObj rootObject) {
    // The object is always removed from allObjects and from the scene, whatever its type.
    this.allObjects.removeValue(rootObject, true);

    try {
      final FurnitureObj object = (FurnitureObj) rootObject;
      // Deselects directly when the object is not selected or few objects remain. Otherwise the
      // room placer's selection is updated, which keeps the selection state in sync.
      if (!this.objectSet.contains(object) || this.objects.size <= 2) {
        this.objectSet.remove(object);
      } else {
        this.roomPlacer.selection.remove(object);
        this.roomPlacer.refreshIds();
      }
      if (object != null) {
        this.tracker.removeModel(object);
        if (object.isARoom()) {
          this.room = null;
        } else {
          objects.remove(object);
        }
      }
    } catch (final ClassCastException e) {

    }
    rootObject.remove();
  }

  @Override
  public void refreshObject(final SceneItem object) {
    object.getRootParent().resetBounding();
    this.placeObject(object.getRootParent());
    object.getRootParent().computePosToCn(object.getRootParent().orientation);
    object.updateLocalCenter();
    if (SceneSettings.renderMode == SceneSettings.RenderMode.BOX_MODE) {
      object.getRootParent().updateSelectionBox();
    } else {
      if (!object.getRootParent().hasForcedShowInTree()) {
        object.getRootParent().refreshSelection();
      }
    }
  }

  /**
   * Define the centering offset depending on the object's orientation.
   *
   * @param object object to refresh
   */
  public void placeObject(final FurnitureObj object) {
    final OrientedBoundingBox object_to_place = object.getObjectBoundingBox();

    // Objects without volume keep their previous offset.
    if (object_to_place.hasVolume()) {
      final Vector3 bbox_min = new Vector3().set(object_to_place.center).add(object.getPosition());
      switch (object.orientation) {
        case floor:
        case floor_and_wall:
          // The base point is the bottom face center for floor objects and the back face center
          // for wall objects, both relative to the position.
          object.setOffsetBasePos(
            Vector3.Y.cpy().scl(-object_to_place.size.y / 2f).add(bbox_min)
              .sub(object.getPosition())
          );
          break;
        case wall:
          object.setOffsetBasePos(
            Vector3.Z.cpy().scl(-object_to_place.size.z / 2f).add(bbox_min).sub(
              object.getPosition()
            )
          );
          break;
      }
    }
  }

  /**
   * Get the {@code center} as a barycenter of all selected objects.
   *
   * @return the mean center in local coordinates.
   */
  public Vector3 getCenter(final Vector3 center) {
    if (!center.isZero()) {
      center.set(0, 0, 0);
    }

    for (int i = 0; i < this.objectSet.items.size; i++) {
      final FurnitureObj object = this.objectSet.items.get(i);
      center.add(object.getCenteredPos());
    }

    // An empty selection divides by zero here, which gives NaN components.
    return center.scl(1f / this.objectSet.items.size);
  }

  /**
   * Refresh an object after it changed.
   *
   * @param changedObject object to update
   */
  @Override
  public void objectChanged(final BasicObj changedObject,
    final String recipeTile,
    final long recipeId,
    final boolean recalculate) {

    // First of all, we refresh the current object
    changedObject.getRootParent().resetBounding();
    final FurnitureObj f_obj = (FurnitureObj) changedObject;
    this.placeObject(f_obj);
    changedObject.computePosToCn(f_obj.orientation);
  }

  /**
   * Move a set of object to a valid position. There can be friends : for example, 2 stools and a
   * table.
   *
   * @param objectsToPlace objects to place
   * @throws FurnitureNoRoomException if no free position is found
   */
  public void placeObjects(final InnerArray<FurnitureObj> objectsToPlace) throws FurnitureNoRoomException {

    // The first objects added to an empty room go straight to the origin when autoPlace is set,
    // and no collision search is made.
    if (this.autoPlace && objects.size == 0) {
      for (final FurnitureObj object : objectsToPlace) {
        object.setPosition(0, 0, 0, false);
      }
    } else {
      Vector3 start_position = findFreePosition(
        objectsToPlace,
        this.hasRoom(),
        new Vector3());
      collisionSolver.moveAll(objectsToPlace, start_position, false);
    }
  }

  /**
   * Find a position for a set of object to move. The new position should be chosen to avoid
   * collision.
   *
   * @param selectedObjects objects to move
   * @param room room or not
   * @param startPosition position the search starts from
   * @return new position
   */
  public final Vector3 findFreePosition(
    final InnerArray<FurnitureObj> selectedObjects,
    final boolean room, final Vector3 startPosition) throws FurnitureNoRoomException {
    OrientedBoundingBox bbox = new OrientedBoundingBox();
    for (final FurnitureObj f : selectedObjects) {
      bbox.merge(f.getBbox());
    }
    // An empty or flat selection cannot collide, so the origin is returned without searching.
    if (!bbox.hasVolume()) {
      return new Vector3();
    }

    float maxSearchRadius = 50000;
    Vector3 searchCenter = startPosition.cpy();

    /*
     * First we determine priorities between orientations. It is useful in case of multiple
     * categories.
     */
    Model3D.Orientation logicType = null;
    // Merges the orientations of the selection: a mix of wall and floor becomes floor_and_wall,
    // and any floor_and_wall object wins outright.
    for (final FurnitureObj f : selectedObjects) {
      switch (f.orientation) {
        case wall:
          if (logicType == null) {
            logicType = Model3D.Orientation.wall;
          } else if (logicType == Model3D.Orientation.floor) {
            logicType = Model3D.Orientation.floor_and_wall;
          }
          break;
        case floor:
          if (logicType == null) {
            logicType = Model3D.Orientation.floor;
          } else if (logicType == Model3D.Orientation.wall) {
            logicType = Model3D.Orientation.floor_and_wall;
          }
          break;
        case floor_and_wall:
          logicType = Model3D.Orientation.floor_and_wall;
          break;
        default:
          break;
      }
    }
    // Initialize search box
    OrientedBoundingBox rectRoom = null;
    if (room) {
      /*
       * Compute the maximum radius of free position search area.
       */
      rectRoom = this.room.getObjectBoundingBox();
      // logicType stays null if no selected object has an orientation handled above, and a switch
      // on null throws a NullPointerException.
      switch (logicType) {
        case floor:
          rectRoom.getCenter(searchCenter);
          searchCenter.y = 0; // We start search at floor level.
          maxSearchRadius = Math.max(rectRoom.size.x, rectRoom.size.z);
          break;
        case wall:
          rectRoom.getCenter(searchCenter);
          keepOnSurface(searchCenter, rectRoom);
          maxSearchRadius = Math.max(rectRoom.size.x, rectRoom.size.y);
          break;
        case floor_and_wall:
          rectRoom.getCenter(searchCenter);
          Vector3 intersection = new Vector3();
          Ray r = new Ray(searchCenter, Vector3.Z.cpy().scl(-1f));
          if (this.room.getRayIntersection(r, intersection) >= 0) {
            searchCenter.set(intersection);
          } else {
            // !!! imaginary floor of z = 0.
            searchCenter.z = 0;
          }
          searchCenter.y = 0; // We start search at floor level.
          maxSearchRadius = rectRoom.size.x;
          break;
        default:
          break;
      }
    }

    // Keep not too low
    switch (logicType) {
      case floor:
        if (bbox.center.y - bbox.size.y * 0.5f < 0) {
          searchCenter.add(0, -(bbox.center.y - bbox.size.y * 0.5f), 0);
        }
        break;
      case wall:
        if (bbox.center.z - bbox.size.z * 0.5f < 0) {
          searchCenter.add(0, 0, -(bbox.center.z - bbox.size.z * 0.5f));
        }
        break;
      case floor_and_wall:
        if (bbox.center.y - bbox.size.y * 0.5f < 0) {
          searchCenter.add(0, -(bbox.center.y - bbox.size.y * 0.5f), 0);
        }
        if (bbox.center.z - bbox.size.z * 0.5f < 0) {
          searchCenter.add(0, 0, -(bbox.center.z - bbox.size.z * 0.5f));
        }
        break;
      default:
        break;
    }

    // Initialize step
    float searchMinStep = 1000;
    switch (logicType) {
      case floor:
        searchMinStep = Math.min(bbox.size.x, bbox.size.z);
        break;
      case wall:
        searchMinStep = Math.min(bbox.size.x, bbox.size.y);
        break;
      case floor_and_wall:
        searchMinStep = bbox.size.x;
        break;
      default:
        break;
    }
    // The extra unit keeps neighbouring candidates from exactly touching, and keeps the step
    // positive when the box is flat along one axis.
    final float searchStep = searchMinStep + 1;
    int currentRadius = 0;

    // Number of rings to try. The radius is halved except for floor_and_wall, because its
    // candidates lie on one axis. For example, a radius of 6000 with a step of 501 gives 5 rings.
    final int maxRadiusStep = (int) (
      maxSearchRadius
        / (logicType == Model3D.Orientation.floor_and_wall ? 1 : 2) / searchStep);

    /*
     * Next, we build barriers
     */
    Array<OrientedBoundingBox> barriers = new Array<>(this.objects.size);
    for (final FurnitureObj f : this.objects) {
      if (!f.isARoom() && !selectedObjects.contains(f)) {
        barriers.add(f.getBbox());
      }
    }

    Matrix4 tmp = new Matrix4();
    Vector3 pos = new Vector3();
    tmp.setToTranslation(searchCenter);
    bbox.transformBy(tmp);
    boolean intersecte = false;
    if (barriers.size > 0) {
      for (final OrientedBoundingBox barrier : barriers) {
        if (barrier.intersects(bbox, false)) {
          intersecte = true;
          break;
        }
      }
    }
    // Leaving the room counts as a collision.
    if (rectRoom != null && !intersecte
      && !rectRoom.contains(bbox)) {
      intersecte = true;
    }

    if (!intersecte) {
      return searchCenter;
    }

    // Undoes the translation to searchCenter so that each candidate position below is applied to
    // the original box.
    bbox.transformBy(tmp.inv());
    // Expands the search ring by ring, each ring one searchStep further from searchCenter, with 8
    // candidate positions per ring unit. For example, ring 3 tries 24 positions 15 degrees apart.
    // The loop stops at the first position that is free, or after maxRadiusStep rings.
    while (intersecte && currentRadius < maxRadiusStep) {
      currentRadius++;
      final int sideNum = currentRadius * 8;
      final double angleIncrement = 2 * Math.PI / sideNum;
      int step = 0;
      A:
      while (step < sideNum) {
        final double angle = step * angleIncrement;
        switch (logicType) {
          case floor:
            pos.set(
              currentRadius * searchStep * (float) Math.cos(angle), 0f,
              currentRadius * searchStep * (float) Math.sin(angle)
            )
              .add(searchCenter);
            break;
          case wall:
            pos.set(
              currentRadius * searchStep * (float) Math.cos(angle),
              currentRadius * searchStep * (float) Math.sin(angle), 0f
            ).add(searchCenter);
            final float minZ = bbox.size.y * .5f;
            // Without a room, wall objects are kept at least 1200 plus half their height above
            // zero.
            if (!room && pos.y - (minZ + 1200) < 0) {
              pos.y = minZ + 1200;
            }
            break;
          case floor_and_wall:
            // For floor_and_wall only two candidates per ring are tried, at +radius and -radius
            // along X, so the remaining steps of the ring are skipped.
            if (step > 1) {
              break A;
            }
            pos.set(
              currentRadius * searchStep * (step == 1 ? -1 : 1), 0f, 0f
            )
              .add(searchCenter);
            break;
          default:
            break;
        }
        // bbox is translated to the candidate position for the test and translated back by the
        // inverse afterwards. Translating back keeps the next candidate relative to the
        // untranslated box rather than to the previous candidate.
        tmp.setToTranslation(pos);
        bbox.transformBy(tmp);
        intersecte = false;
        if (!barriers.isEmpty()) {
          for (final OrientedBoundingBox barrier : barriers) {
            if (barrier.intersects(bbox, false)) {
              intersecte = true;
              break;
            }
          }
        }
        if (rectRoom != null && !intersecte
          && !rectRoom.contains(bbox)) {
          intersecte = true;
        }
        if (!intersecte) {
          return pos;
        }
        bbox.transformBy(tmp.inv());
        step++;
      }
    }
    throw new FurnitureNoRoomException(selectedObjects);
  }

  public final void keepOnSurface(Vector3 searchCenter, OrientedBoundingBox room_obb) {
    // A point below the Z face center is first pulled back to the room center on Z. A ray is then
    // cast along -Z, and on a hit the point sits 10 units in front of the surface it hits.
    if (searchCenter.z < room_obb.getFaceCenterZ().z) {
      searchCenter.z = room_obb.center.z;
    }
    Vector3 intersection = new Vector3();
    Ray r = new Ray(searchCenter, Vector3.Z.cpy().scl(-1f));
    if (this.room.getRayIntersection(r, intersection) >= 0) {
      searchCenter.set(intersection.add(0, 0, 10));
    }
  }

  /**
   * Recompute the bounding box of the selected objects.
   */
  public void updateSelectionBox() {
    if (this.selectionBox == null) {
      this.selectionBox = new OrientedBoundingBox();
    }
    this.selectionBox.reset();

    for (final FurnitureObj object : this.objectSet.items) {
      this.selectionBox.merge(object.getWorldBoundingBox());
    }
  }

  public void moveTo(final Vector3 targetPosition) {
    Vector3 offset = new Vector3();
    offset.set(this.getObjectsBounds().center);
    offset = targetPosition.cpy().sub(offset);
    // Only horizontal movement is applied, so objects keep their height.
    offset.y = 0;
    for (final FurnitureObj object : this.objects) {
      object.setPosition(offset.x, offset.y, offset.z, true);
    }
    this.recordPositions(this.objects);
  }

  /**
   * Moves the {@link FurnitureObj} so that it rests flush on its supporting surface. Prevents
   * furniture from being partially placed inside another object.
   *
   * @param furniture Object to align to a surface.
   * @param furnitureBounds World {@link OrientedBoundingBox} of the provided {@link FurnitureObj}.
   * @param supportBounds World {@link OrientedBoundingBox} of the {@link FurnitureObj} supporting
   *     the provided {@code furniture}.
   * @return Applied offset, as a {@link Vector3}.
   */
  public final Vector3 alignToSurface(final FurnitureObj furniture,
    final OrientedBoundingBox furnitureBounds,
    final OrientedBoundingBox supportBounds) {
    /**
     * Offset this object so that it stands above its supporting surface.
     */
    final Vector3 furnitureOffset = new Vector3();

    final float furnitureBottom = furnitureBounds.getFaceCenterY().y;
    final float supportTop = supportBounds.getFaceCenterY().y;

    // Just above the top of the support, to avoid exact superposition.
    final float handicapToAvoidSuperposition = 1f;
    // Lifts the furniture only when it sinks into the support, and then by 1 unit more than the
    // overlap.
    if (furnitureBottom < supportTop) {
      furnitureOffset.y = supportTop - furnitureBottom + handicapToAvoidSuperposition;
    }

    if (furniture.orientation == Model3D.Orientation.wall
      || furniture.orientation == Model3D.Orientation.floor_and_wall) {
      final Vector3 furnitureWallFaceCenter = furnitureBounds.getFaceCenterZ();
      // For wall objects, the back face is moved onto the support surface, and the change is added
      // to the offset.
      keepOnSurface(furnitureWallFaceCenter, supportBounds);
      furnitureOffset.add(
        furnitureWallFaceCenter.sub(
          furnitureBounds.getFaceCenterZ()));
    }

    // Reposition furniture.
    furniture.setPosition(
      furnitureOffset.x,
      furnitureOffset.y,
      furnitureOffset.z,
      true
    );
    furnitureBounds.includePoint(furnitureOffset);
    return furnitureOffset;
  }
}

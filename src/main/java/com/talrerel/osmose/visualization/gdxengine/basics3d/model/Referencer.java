/*
 * Keeps one shared, lazily created registry of every Pickable and of physics bodies with volume,
 * and answers picking queries over them. Pickables add themselves on construction; bodies enter
 * through addBody. Name lookups scan the lists case-insensitively, and ray picks collect hits into
 * sorted maps so the nearest comes first, returned either as a body or as a Ticket holding the
 * nearest simple and composed objects. The lists are copy-on-write, so each loop sees a snapshot
 * unaffected by adds or removes made during it, such as the remove() calls in removeAll.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import app.scene.objects.BasePoint;
import app.collision.obb.OrientedBoundingBox;
import app.ar.camera.SceneCamera;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A singleton handling basic physics informations
 */
public class Referencer {
  /**
   * Created on the first getInstance call and set back to null by deleteInstance and removeAll,
   * after which the next call builds a fresh, empty registry.
   */
  public static Referencer instance;
  public final CopyOnWriteArrayList<Pickable> pickableArrayList;
  public final CopyOnWriteArrayList<PhysicBody> physicBodyArrayList;
  /**
   * Passed to every Pickable.update; stays null until setCameraProvider is called and is lost when
   * the instance is reset.
   */
  public SceneCamera cameraProvider;

  public Referencer() {
    this.pickableArrayList = new CopyOnWriteArrayList<Pickable>();
    this.physicBodyArrayList = new CopyOnWriteArrayList<PhysicBody>();
  }

  public static void add(Pickable item) {
    // contains uses equals, so an item already listed is not added twice; the debug count is
    // logged either way.
    if (!Referencer.getInstance().getPickableList().contains(item)) {
      Referencer.getInstance().getPickableList().add(item);
    }
    Gdx.app.debug("Obj Ref count +", String.valueOf(Referencer.getInstance().getPickableList().size()));
  }

  public static void addBody(PhysicBody body) {
    // Bodies whose world box has no volume are never listed, so pickBody cannot return them.
    final OrientedBoundingBox boundingBox = body.getWorldBoundingBox();
    if (!Referencer.getInstance().getBodyList().contains(body) && boundingBox.hasVolume()) {
      Referencer.getInstance().getBodyList().add(body);
    }
    Gdx.app.debug("Body Ref count +", String.valueOf(Referencer.getInstance().getBodyList().size()));
  }

  static public void clear() {
    Referencer.getInstance().getPickableList().clear();
  }

  static public void clearBodies() {
    Referencer.getInstance().getBodyList().clear();
  }

  public static void deleteInstance() {
    // Clears both lists before dropping the instance, so code still holding the old instance or
    // its lists sees them empty.
    if (instance != null) {
      instance.getBodyList().clear();
      instance.getPickableList().clear();
      instance = null;
    }
  }

  public static Pickable get(String Id) throws UnreferencedObjectException {
    // Linear scan in which the first name matching Id, ignoring case, wins; no match throws rather
    // than returning null.
    for (Pickable pickableItem : Referencer.getInstance().getPickableList()) {
      if (pickableItem.getName().equalsIgnoreCase(Id)) {
        return pickableItem;
      }
    }
    throw new UnreferencedObjectException(Id);
  }

  public static PhysicBody getBody(String Id) throws UnreferencedObjectException {
    for (PhysicBody physicItem : Referencer.getInstance().getBodyList()) {
      if (physicItem.getName().equalsIgnoreCase(Id)) {
        return physicItem;
      }
    }
    throw new UnreferencedObjectException(Id);
  }

  public static Referencer getInstance() {
    if (Referencer.instance == null) {
      Referencer.instance = new Referencer();
    }
    return Referencer.instance;
  }

  private CopyOnWriteArrayList<Pickable> getPickableList() {
    return this.pickableArrayList;
  }

  public static void remove(Pickable item) {
    Referencer.getInstance().getPickableList().remove(item);
    Gdx.app.debug("Obj Ref count -", String.valueOf(Referencer.getInstance().getPickableList().size()));
  }

  public static void removeAll() {
    // Loops over a snapshot, so items that unregister themselves in remove() do not disturb the
    // loop; afterwards both lists are cleared and the instance dropped.
    for (Pickable item : Referencer.getInstance().pickableArrayList) {
      item.remove();
    }
    Referencer.clear();
    Referencer.clearBodies();
    instance = null;
  }

  public static void removeBody(PhysicBody body) {
    Referencer.getInstance().getBodyList().remove(body);
    Gdx.app.debug("Body Ref count -", String.valueOf(Referencer.getInstance().getBodyList().size()));
  }

  public static void updateAllObjects() {
    Referencer.getInstance().updateAllRefObjs();
  }

  public CopyOnWriteArrayList<PhysicBody> getBodyList() {
    return this.physicBodyArrayList;
  }

  private boolean checkIntersection(final Ray ray, final OrientedBoundingBox bb,
      final Vector3 inter) {
    return bb.intersectRay(ray, inter);
  }

  public PhysicBody pickBody(final Ray ray, final PhysicBody excludedBody) {
    Iterator<PhysicBody> itb = this.physicBodyArrayList.iterator();
    SortedMap<Float, Pickable> map = new TreeMap<Float, Pickable>();

    while (itb.hasNext()) {
      Pickable candidate = itb.next();

      // When excludedBody is a ComposedObj, a child with a parent is replaced by that parent, so
      // the parent's box is tested instead and excluding a parent also excludes its children.
      if (candidate instanceof ComposedObj) {
        ComposedObj object = (ComposedObj) candidate;
        if (object.getParent() != null && excludedBody instanceof ComposedObj) {
          candidate = object.getParent();
        }
      }

      if (candidate != excludedBody) {
        final OrientedBoundingBox bodyBB = candidate.getWorldBoundingBox();
        final Vector3 intersection = new Vector3();
        if ((bodyBB != null) && this.checkIntersection(ray, bodyBB, intersection)) {
          // Keyed by squared distance from the ray origin to the hit, so firstKey is the nearest;
          // two hits at exactly the same distance keep only the later one.
          map.put(ray.origin.cpy().sub(intersection).len2(), candidate);
        }
      }
    }

    if (!map.isEmpty()) {
      return (PhysicBody) map.get(map.firstKey());
    }
    // Reached when no box is hit or every candidate was excluded.
    return null;
  }

  public Ticket pickObj(final Ray ray, final boolean selectableCheck) {
    Ticket ticket = new Ticket();

    for (Pickable item : this.pickableArrayList) {
      if (selectableCheck && !item.isSelectable()) {
        continue;
      }
      if (item instanceof BasePoint) {
        continue;
      }

      final float t = item.getRayIntersection(ray);
      // A negative t means no hit; hits are sorted by t so the nearest of each kind comes first,
      // and items that are neither ComposedObj nor SimpleObj are dropped.
      if (t >= 0) {
        if (item instanceof ComposedObj) {
          ticket.composedObjSortedMap.put(t, (ComposedObj) item);
        } else if (item instanceof SimpleObj) {
          ticket.objSortedMap.put(t, (SimpleObj) item);
        }
      }
    }
    return ticket;
  }

  public Ticket pickObj2D(final Vector2 pos, final boolean selectableCheck) {
    Ticket ticket = new Ticket();

    for (Pickable item : this.pickableArrayList) {
      // Same as !selectableCheck || item.isSelectable().
      if ((selectableCheck && item.isSelectable()) || !selectableCheck) {
        if (item.get2DPick(pos)) {
          if (item instanceof ComposedObj) {
            // Every 2D hit uses key 0, so each map keeps only the last matching item in list
            // order; three SimpleObj hits leave just the third.
            ticket.composedObjSortedMap.put(0F, (ComposedObj) item);
          } else if (item instanceof SimpleObj) {
            ticket.objSortedMap.put(0F, (SimpleObj) item);
          }
        }
      }
    }
    return ticket;
  }

  public void setCameraProvider(SceneCamera cameraProvider) {
    this.cameraProvider = cameraProvider;
  }

  public void updateAllRefObjs() {
    for (Pickable item : this.pickableArrayList) {
      // cameraProvider is null here if setCameraProvider was never called.
      item.update(this.cameraProvider);
    }
  }

  /**
   * Result of pickObj or pickObj2D: hits split into composed and simple objects, each map sorted
   * by ascending key.
   */
  public static class Ticket {
    public SortedMap<Float, ComposedObj> composedObjSortedMap;
    /**
     * Created over the empty map at construction, so it sees none of the later hits; nextObject
     * walks the hits with an iterator made on its first call.
     */
    public final Iterator objectsIterator;
    public SortedMap<Float, SimpleObj> objSortedMap;
    private Iterator<SimpleObj> hitsIterator;
    public Ticket() {
      this.composedObjSortedMap = new TreeMap<Float, ComposedObj>();
      this.objSortedMap = new TreeMap<Float, SimpleObj>();
      this.objectsIterator = this.objSortedMap.values().iterator();
    }

    public SimpleObj nextObject() {
      // Made on the first call, after picking has filled objSortedMap, then walks simple hits
      // nearest first and returns null once they run out.
      if (this.hitsIterator == null) {
        this.hitsIterator = this.objSortedMap.values().iterator();
      }
      if (this.hitsIterator.hasNext()) {
        return this.hitsIterator.next();
      }
      return null;
    }

    public SimpleObj object() {
      if (!this.objSortedMap.isEmpty()) {
        // Nearest simple hit, or null when there is none.
        return this.objSortedMap.get(this.objSortedMap.firstKey());
      }
      return null;
    }

    public ComposedObj parent() {
      if (!this.composedObjSortedMap.isEmpty()) {
        // Nearest composed hit, or null when there is none.
        return this.composedObjSortedMap.get(this.composedObjSortedMap.firstKey());
      }
      return null;
    }
  }
}

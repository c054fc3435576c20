/*
 * Holds the selected furniture with a parallel list of their ids, a shared orientation and a
 * combined flag mask. add, remove, reset and deselectAll keep ids in step with items, with -1 as
 * the only id while nothing is selected. The id list is changed under the object's lock so getIds
 * can hand out a consistent copy.
 */
package app.selection;

import com.badlogic.gdx.utils.LongArray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D.Orientation;

import app.scene.objects.FurnitureObj;
import d.a.e.a.array.InnerArray;

import java.util.Iterator;

/**
 * Description : Manages the state of currently selected objects.
 */
public class SelectionSet {
    public final InnerArray<FurnitureObj> items = new InnerArray<>(16);
    public final LongArray ids = new LongArray();

    public Orientation orientation;
    /**
     * Bitwise AND of every item's slotCount, starting from 0b111; e.g. slotCounts 0b101 and 0b011
     * give 0b001.
     */
    public int flags;

    public SelectionSet() {
        ids.add(-1);
        orientation = Orientation.floor;
        flags = 0b111;
    }

    public void reset() {
        items.clear();
        synchronized (this) {
            ids.clear();
            ids.add(-1);
        }
        orientation = Orientation.floor;
    }

    public final void recomputeFlags() {
        flags = 0b111;
        Iterator<FurnitureObj> it = items.iterator();
        while (it.hasNext()) {
            FurnitureObj obj = it.next();
            flags = flags & obj.slotCount;
        }
    }

    public synchronized LongArray getIds() {
        return new LongArray(ids);
    }

    public boolean hasItems() {
        return items.size > 0;
    }

    /**
     * Unlike reset, this first marks each item NOT_SELECTED.
     */
    public void deselectAll() {
        Iterator<FurnitureObj> it = items.iterator();
        while (it.hasNext()) {
            FurnitureObj obj = it.next();
            obj.setSelection(Pickable.Selection.NOT_SELECTED);
        }
        items.clear();
        synchronized (this) {
            ids.clear();
            ids.add(-1);
        }
    }

    public void remove(FurnitureObj obj) {
        items.remove(obj);
        synchronized (this) {
            ids.removeValue(obj.objectId);
        }
        // The orientation becomes that of the first item that is not floor_and_wall, or
        // floor_and_wall if all are; an emptied set gets its -1 id back instead.
        if (0 < items.size) {
            recomputeFlags();
            Iterator<FurnitureObj> it = items.iterator();
            Orientation newOrientation = Orientation.floor_and_wall;
            while (it.hasNext()) {
                Orientation candidateOrientation = it.next().orientation;
                if (candidateOrientation != Orientation.floor_and_wall) {
                    newOrientation = candidateOrientation;
                    break;
                }
            }
            orientation = newOrientation;
        } else {
            synchronized (this) {
                ids.add(-1);
            }
        }
    }

    public boolean contains(FurnitureObj item) {
        return items.contains(item);
    }

    public void add(FurnitureObj item) {
        if (null != item) {
            // The set takes the orientation of its first item, or of a new item while it is
            // floor_and_wall; e.g. a floor_and_wall set that gains a floor item becomes floor.
            if (0 == items.size || orientation == Orientation.floor_and_wall) {
                orientation = item.orientation;
            }
            synchronized (this) {
                // The -1 held by an empty set is removed before the first real id goes in.
                ids.removeValue(-1);
                items.add(item);
                ids.add(item.objectId);
            }
            recomputeFlags();
        }
    }
}

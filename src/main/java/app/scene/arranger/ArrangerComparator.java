/*
 * Sorts boxes nearest-first around a centre that is read once, at construction. Later moves of the
 * arranged objects do not change the order this instance gives.
 */
package app.scene.arranger;

import com.badlogic.gdx.math.Vector3;

import java.util.Comparator;

import app.collision.obb.OrientedBoundingBox;
import app.layout.arranger.ObjectArranger;

/**
 * Orders boxes by the distance of their centre to the centre of the arranged objects, nearest
 * first; boxes with the same centre keep the same order whatever their size.
 */
public class ArrangerComparator implements Comparator<OrientedBoundingBox> {

    public final Vector3 center;

    public ArrangerComparator(ObjectArranger arranger) {
        this.center = arranger.getCenter(new Vector3());
    }

    @Override
    public int compare(OrientedBoundingBox first, OrientedBoundingBox second) {
        // Squared distances put boxes in the same order as real distances without a square root:
        // distances 3 and 4 compare as 9 and 16, so the first box comes first. Float.compare also
        // puts NaN after every number.
        return Float.compare(first.center.dst2(center), second.center.dst2(center));
    }
}

/*
 * Keeps an oriented box together with the axis-aligned box that encloses its corners, so the two
 * stay in step whenever the tracker is set from a box or copied.
 */
package app.collision.obb;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;

import app.geom.bounds.BoundsMarker;
import app.math.vector.vec3.Vector32;

public class BoundsTracker implements BoundsMarker
{


    public OrientedBoundingBox box = new OrientedBoundingBox();
    public BoundingBox bounds;
    public Ray ray = new Ray();
    public Vector3 tempPoint = new Vector3();

    public BoundsTracker()
    {
        new Matrix4();
        this.bounds = new BoundingBox();
    }

    /**
     * Sets the oriented box from b, then empties bounds with inf() so that ext() grows it to just
     * that box's corners; without the reset, the old extents would remain inside the result.
     */
    public void setFrom(BoundingBox b)
    {
        box.set(b);
        this.bounds.inf();
        for (Vector3 v : box.getCorners())
            this.bounds.ext(v);
    }

    public Vector32 getCenter() {
        return new Vector32(box.center.x, box.center.y, box.center.z);
    }

    public BoundsTracker copy()
    {
        return new BoundsTracker(this);
    }

    public BoundsTracker(BoundsTracker source)
    {
        new Matrix4();
        this.bounds = new BoundingBox();
        this.box = source.box.copy();
        // The copy starts from the source's bounds and is then widened by the copied box's
        // corners.
        this.bounds = new BoundingBox(source.bounds);
        for (Vector3 v : box.getCorners())
            this.bounds.ext(v);
    }
}

package app.geom.bounds;

import app.math.vector.vec3.Vector32;

/**
 * Convenience class representing an 3D axis aligned bounding box (AABB).
 * <p>
 * A BoundingBox is defined by two vectors, describing the minimum and maximum
 * points.
 *
 **/
public class BoundingBox2 {

	/**
	 * Starts at the origin, so the box always contains (0,0,0); extending with (2,3,4) alone gives
	 * min 0, max (2,3,4).
	 */
	public final Vector32 min = new Vector32(0.0f);
	public final Vector32 max = new Vector32(0.0f);
	public final Vector32 center = new Vector32(0.0f);
	public final Vector32 size = new Vector32(0.0f);

	public BoundingBox2 extendTo(float x, float y, float z) {

		min.setValues(Math.min(min.x, x), Math.min(min.y, y), Math.min(min.z, z));
		max.setValues(Math.max(max.x, x), Math.max(max.y, y), Math.max(max.z, z));

		// Recomputed after each point: with min (0,0,0) and max (2,4,6), size is (2,4,6) and
		// center (1,2,3).
		size.copyFrom(max);
		size.subtract(min);
		center.copyFrom(max);
		center.add(min);
		center.scaleSelf(0.5f);

		return this;
	}

}

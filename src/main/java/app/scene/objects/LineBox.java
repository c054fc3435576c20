/*
 * Draws the twelve edges of an oriented bounding box as 3D lines in one colour. The constructor
 * copies the box's eight corners, adds four edges around the negative-X face, four around the
 * positive-X face and four joining matching corners of the two faces, then dispatches the request
 * at width 3. The object takes no part in physics or selection, and its bounding-box and hull
 * getters return newly constructed default objects instead of values derived from the drawn lines.
 */
package app.scene.objects;

import app.collision.obb.ConvexHull;
import app.collision.obb.OrientedBoundingBox;
import app.math.vector.vec4.Color2;
import app.poi.map.MapController;
import app.render.model.shape.Lines3D.Lines3DRequest;
import app.render.overlay.CollisionType;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * Displays a box in the world.
 */
public final class LineBox extends SimpleObj {

	public LineBox(final BasicObj parent, final OrientedBoundingBox box, final Color2 color) {
		super(parent);
		this.setName("LineBox");
		this.setPhysicMode(CollisionType.NO_PHYSIC);
		this.setPhysicalSupport(false);
		this.setSelectable(false);

		final Lines3DRequest request = new Lines3DRequest();
		// Names read X, Y, Z with n for the negative side and p for the positive side, so
		// vertexXpYnZp is the corner at +X, −Y, +Z.
		final Vector3 vertexXnYnZn = new Vector3();
		final Vector3 vertexXnYnZp = new Vector3();
		final Vector3 vertexXnYpZn = new Vector3();
		final Vector3 vertexXnYpZp = new Vector3();
		final Vector3 vertexXpYnZn = new Vector3();
		final Vector3 vertexXpYnZp = new Vector3();
		final Vector3 vertexXpYpZn = new Vector3();
		final Vector3 vertexXpYpZp = new Vector3();
		// The corners are copied into local vectors before any coordinate is read, so the lines
		// use the values the box held at construction time.
		vertexXnYnZn.set(box.vertexXnYnZn);
		vertexXnYnZp.set(box.vertexXnYnZp);
		vertexXnYpZn.set(box.vertexXnYpZn);
		vertexXnYpZp.set(box.vertexXnYpZp);
		vertexXpYnZn.set(box.vertexXpYnZn);
		vertexXpYnZp.set(box.vertexXpYnZp);
		vertexXpYpZn.set(box.vertexXpYpZn);
		vertexXpYpZp.set(box.vertexXpYpZp);
		// These four calls trace the negative-X face as a closed loop: Yn Zn, Yn Zp, Yp Zp, Yp Zn
		// and back to the start.
		request.addLine(
				vertexXnYnZn.x, vertexXnYnZn.y, vertexXnYnZn.z, vertexXnYnZp.x, vertexXnYnZp.y, vertexXnYnZp.z, color);
		request.addLine(
				vertexXnYnZp.x, vertexXnYnZp.y, vertexXnYnZp.z, vertexXnYpZp.x, vertexXnYpZp.y, vertexXnYpZp.z, color);
		request.addLine(
				vertexXnYpZp.x, vertexXnYpZp.y, vertexXnYpZp.z, vertexXnYpZn.x, vertexXnYpZn.y, vertexXnYpZn.z, color);
		request.addLine(
				vertexXnYpZn.x, vertexXnYpZn.y, vertexXnYpZn.z, vertexXnYnZn.x, vertexXnYnZn.y, vertexXnYnZn.z, color);
		// The same loop on the positive-X face, in the same corner order.
		request.addLine(
				vertexXpYnZn.x, vertexXpYnZn.y, vertexXpYnZn.z, vertexXpYnZp.x, vertexXpYnZp.y, vertexXpYnZp.z, color);
		request.addLine(
				vertexXpYnZp.x, vertexXpYnZp.y, vertexXpYnZp.z, vertexXpYpZp.x, vertexXpYpZp.y, vertexXpYpZp.z, color);
		request.addLine(
				vertexXpYpZp.x, vertexXpYpZp.y, vertexXpYpZp.z, vertexXpYpZn.x, vertexXpYpZn.y, vertexXpYpZn.z, color);
		request.addLine(
				vertexXpYpZn.x, vertexXpYpZn.y, vertexXpYpZn.z, vertexXpYnZn.x, vertexXpYnZn.y, vertexXpYnZn.z, color);
		// These four calls join each negative-X corner to the positive-X corner with the same Y
		// and Z, closing the box.
		request.addLine(
				vertexXnYnZn.x, vertexXnYnZn.y, vertexXnYnZn.z, vertexXpYnZn.x, vertexXpYnZn.y, vertexXpYnZn.z, color);
		request.addLine(
				vertexXnYnZp.x, vertexXnYnZp.y, vertexXnYnZp.z, vertexXpYnZp.x, vertexXpYnZp.y, vertexXpYnZp.z, color);
		request.addLine(
				vertexXnYpZp.x, vertexXnYpZp.y, vertexXnYpZp.z, vertexXpYpZp.x, vertexXpYpZp.y, vertexXpYpZp.z, color);
		request.addLine(
				vertexXnYpZn.x, vertexXnYpZn.y, vertexXnYpZn.z, vertexXpYpZn.x, vertexXpYpZn.y, vertexXpYpZn.z, color);
		request.lineWidth = 3f;
		MapController.dispatchEventById(this, request);
	}

	/**
	 * A fresh default box is returned on every call, independent of the matrix, the scale and the
	 * box passed to the constructor.
	 */
	@Override
	public OrientedBoundingBox getWorldBoundingBox(final Matrix4 matrix, final Vector3 scaleVector) {
		return new OrientedBoundingBox();
	}

	@Override
	public OrientedBoundingBox getObjectBoundingBox() {
		return new OrientedBoundingBox();
	}

	/**
	 * As with the bounding boxes, both hull getters hand back a newly built default hull on each
	 * call.
	 */
	@Override
	public ConvexHull getWorldHull() {
		return new ConvexHull();
	}

	@Override
	public ConvexHull getObjectHull() {
		return new ConvexHull();
	}

}

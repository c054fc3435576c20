/*
 * Draws an open polyline through an ordered list of points, one line segment for each consecutive
 * pair, without physics or selection.
 */
package app.scene.objects;

import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;
import app.poi.map.MapController;
import app.render.model.shape.Lines3D.Lines3DRequest;
import app.render.overlay.CollisionType;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * Displays a polyline in the world.
 */
public class LineStrip extends SimpleObj {

	/**
	 * Mutable and shared by every caller that reads it.
	 */
	public static Color2 defaultStyle = Colors.TRANSPARENT_CYAN;

	public LineStrip(final BasicObj parent, final Color2 style, final Array<Vector3> vertices) {
		super(parent);

		this.setName("LineStrip");
		this.setPhysicMode(CollisionType.NO_PHYSIC);
		this.setSelectable(false);
		final Lines3DRequest request = new Lines3DRequest();
		// For n vertices this adds n − 1 segments, so 4 points give 3 lines; with 0 or 1 point the
		// loop does not run and an empty request is still dispatched.
		for (int i = 0; i < vertices.size - 1; ++i) {
			final Vector3 a = vertices.get(i);
			final Vector3 b = vertices.get(i + 1);
			request.addLine(a.x, a.y, a.z, b.x, b.y, b.z, style);
		}
		// Width 20, far wider than the width of 3 that LineBox uses.
		request.lineWidth = 20f;
		MapController.dispatchEventById(this, request);
	}
}

package app.render.overlay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public final class AxisRotations {
	/**
	 * Rotation of -90 degrees around the X axis.
	 */
	public static final Quaternion FLIP_X = new Quaternion(Vector3.X, -90);

	static {
		// This Color is built and immediately discarded; nothing keeps it.
		new Color(.1f, .1f, .1f, .8f);
	}
}

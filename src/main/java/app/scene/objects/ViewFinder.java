package app.scene.objects;

import app.ar.camera.SceneCamera;
import app.math.vector.vec3.Vector32;
import app.poi.map.MapController;
import app.render.pass2.RenderPass;
import app.render.scene.CameraAdapter;
import app.scene.finder.ClockViewFinder3D.ClockFinderType;
import app.scene.finder.PointerViewFinder3D.PointerFinderType;
import app.scene.finder.SquareViewFinder3D.SquareFinderType;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * The object responsible to represent the camera center. It could be either a
 * pointer that aims where the camera looks or a simple finder.
 * <p>
 * So far, we have three modes:
 *
 *    Square finder: A simple square.
 *    ClockFinder: A finder scaled down to a third. It is used when no mode is
 *    configured.
 *    Pointer: A finder placed where the camera ray meets the ground plane and
 *    turned to face the camera.
 */
public class ViewFinder extends TouchableObj {

	public final RenderPass.DeferredPass pointer;
	public ViewFinderMode mode;

	public ViewFinder(final BasicObj parent, final ViewFinderConfig config, final RenderPass.DeferredPass pointer) {
		super(parent);
		this.setName("viewFinder");
		this.pointer = pointer;
		this.setSelectable(false);

		// A missing mode falls back to the clock finder, and the config itself is changed to
		// match.
		if (config.mode == null) {
			config.mode = ViewFinderMode.VIEW_FINDER_CLOCK;
		}

		this.mode = config.mode;

		switch (this.mode) {
			case VIEW_FINDER_MOVING_POINTER:
				MapController.dispatchEventById(this, new PointerFinderType(config.backText, config.frontText));
				// Only the moving pointer accepts taps; the other modes start disabled.
				this.enabled = true;
				break;
			case VIEW_FINDER_SQUARE:
				MapController.dispatchEventById(this, new SquareFinderType());
				this.setRotation(Vector3.Y, -90f, false);
				this.enabled = false;
				break;
			case VIEW_FINDER_CLOCK:
				MapController.dispatchEventById(this, new ClockFinderType());
				// The clock model is scaled to a third of its size.
				this.setScale(0.33f, false);
				this.setRotation(Vector3.Y, -90f, false);
				this.enabled = false;
				break;
		}
	}

	@Override
	public void update(final SceneCamera sceneCam) {
		if (this.isVisible && this.mode == ViewFinderMode.VIEW_FINDER_MOVING_POINTER) {
			final Vector32 camPos = ((CameraAdapter) this.pointer).getPosition();
			final Vector32 camEndPoint = new Vector32(camPos);
			final Vector32 camDirection = ((CameraAdapter) this.pointer).getDirection();
			// Scaling the direction by the squared distance from the origin makes the segment long
			// enough to reach the ground; at the origin it has zero length and cannot hit.
			camDirection.scaleSelf(camPos.lengthSquared());
			camEndPoint.add(camDirection);

			final Vector3 a = new Vector3(camPos.x, camPos.y, camPos.z);
			final Vector3 b = new Vector3(camEndPoint.x, camEndPoint.y, camEndPoint.z);
			final Vector3 intersection = new Vector3();
			// The ground is the plane y=0; with no hit, the previous position is kept.
			final Plane currentPlane = new Plane(Vector3.Y, Vector3.Zero);
			final boolean intersected = Intersector.intersectSegmentPlane(a, b, currentPlane, intersection);
			if (intersected) {
				this.setPosition(intersection.x, intersection.y, intersection.z, false);
			}

			final Vector32 cameraDirection = ((CameraAdapter) this.pointer).getDirection();
			// The flattened, reversed camera direction turns the finder toward the camera around
			// Y; when looking straight down, it normalizes a zero vector.
			cameraDirection.setValues(cameraDirection.x * -1, cameraDirection.y * 0, cameraDirection.z * -1);
			cameraDirection.normalize();
			final Vector3 newDirection = new Vector3(cameraDirection.x, cameraDirection.y, cameraDirection.z);
			this.setRotation(Vector3.Z.cpy(), newDirection, false);
		}
		super.update(sceneCam);
	}

	/**
	 * The different finding configuration types.
	 */
	public static enum ViewFinderMode {
		VIEW_FINDER_CLOCK, VIEW_FINDER_SQUARE, VIEW_FINDER_MOVING_POINTER
	}

	public static class ViewFinderConfig {

		public ViewFinderMode mode;
		public String backText;
		public String frontText;

		public ViewFinderConfig() {
		}

		public ViewFinderConfig(final ViewFinderMode mode) {
			this.mode = mode;
		}
	}

}

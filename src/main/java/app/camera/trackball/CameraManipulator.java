/*
 * Serves as the base for camera manipulators. It holds the mode tag, the shared camera, the focus
 * controller and the movement flags, and declares the input callbacks that each subclass handles.
 * The constructor seeds position, direction and up from the focus controller's pose, with
 * direction pointing from cameraPosition toward target. readCamera and writeCamera copy the pose
 * out of and into the camera, and reset returns an enabled manipulator's camera to the focus pose.
 */
package app.camera.trackball;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

public abstract class CameraManipulator {
	public ManipulatorMode mode;

	public CameraFocusController focus;

	public final Camera camera;

	public enum ManipulatorMode {
		MANIPULATOR_MODE_TRACKBALL,
		MANIPULATOR_MODE_FPS
	};

	/**
	 * Checked by reset and by the input handler before it forwards events; subclasses set it.
	 */
	public boolean enabled;

	public boolean movingForward;

	public boolean movingBackward;

	public boolean movingLeft;

	public boolean movingRight;

	public Vector3 position = new Vector3();
	public final Vector3 direction = new Vector3();
	public final Vector3 up = new Vector3();

	public abstract void update();
	public abstract void keyTyped(char character);
	public abstract void keyDown(int keycode);
	public abstract void keyUp(int keycode);
	public abstract void mouseMoved(int screenX, int screenY);
	public abstract void scrolled(int amount);
	public abstract void touchDown(int x, int y, int pointer, int button);
	public abstract void touchDragged(int x, int y, int pointer);
	public abstract void touchUp(int x, int y, int pointer, int button);

	public CameraManipulator(ManipulatorMode mode, Camera camera, CameraFocusController focus) {
		this.mode = mode;
		this.camera = camera;
		this.focus = focus;

		Vector3 position = focus.cameraPosition;
		// cpy keeps focus.target unchanged; if target equals cameraPosition, nor leaves a zero
		// vector.
		Vector3 direction = focus.target.cpy().sub(focus.cameraPosition).nor();
		Vector3 up = focus.up;

		if (position != null)
			this.position.set(position);
		if (direction != null)
			this.direction.set(direction);
		if (up != null)
			this.up.set(up);
	}

	/**
	 * Copies into the caller's vectors instead of handing out the camera's own, so callers can
	 * change them freely.
	 */
	public void readCamera(Vector3 position, Vector3 direction, Vector3 up) {
		position.set(this.camera.position);
		direction.set(this.camera.direction);
		up.set(this.camera.up);
	}

	/**
	 * A null argument leaves that part of the camera's pose as it is.
	 */
	public void writeCamera(Vector3 position, Vector3 direction, Vector3 up) {
		if (position != null)
			this.camera.position.set(position);
		if (direction != null)
			this.camera.direction.set(direction);
		if (up != null)
			this.camera.up.set(up);
	}

	/**
	 * Manipulators without camera tweens have none to start or stop.
	 */
	public void setTweening(boolean enabled) {
	}

	/**
	 * A disabled manipulator ignores reset entirely.
	 */
	public void reset(boolean transition) {
		if (!enabled)
			return;

		Vector3 position = this.focus.cameraPosition;
		Vector3 direction = this.focus.target.cpy().sub(this.focus.cameraPosition).nor();
		Vector3 up = this.focus.up;

		this.camera.position.set(position);
		this.camera.direction.set(direction);
		this.camera.up.set(up);
	}
}

/*
 * Turns a tap on the object into a placement callback that receives copies of the object's world
 * position and rotation. touchDown records the screen point for pointer 0, and touchUp fires the
 * callback only when the release lies within TouchController's tolerance of that point on both
 * axes. Both handlers act only while the object is enabled and holds a callback. Every other input
 * event returns false and is left for other processors.
 */
package app.scene.objects;

import app.render.overlay.TouchController;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

public abstract class TouchableObj extends SimpleObj
	implements InputProcessor {

	/**
	 * Gates both touch handlers; while it is false, taps pass through unconsumed.
	 */
	public boolean enabled;
	public PlacementListener callback;
	/**
	 * When true, the callback is cleared after one successful tap, so later taps are ignored until
	 * a new callback is installed.
	 */
	public boolean oneShot;
	/**
	 * Screen point from the last touchDown accepted for pointer 0; touchUp measures the release
	 * against it.
	 */
	public final Vector2 touchPoint;

	public TouchableObj(final BasicObj parent) {
		super(parent);
		this.touchPoint = new Vector2();
	}

	public void setCallback(final PlacementListener callback, final boolean oneShot) {
		// Once a callback is held, later calls do not replace it, and passing null does not clear
		// it; oneShot is still updated on every call.
		if (this.callback == null) {
			this.callback = callback;
		}
		this.oneShot = oneShot;
	}

	@Override
	public boolean keyDown(final int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(final char character) {
		return false;
	}

	@Override
	public boolean keyUp(final int keycode) {
		return false;
	}

	@Override
	public boolean mouseMoved(final int screenX, final int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(final float amountX, final float amountY) {
		return false;
	}

	@Override
	public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
		// Only the first pointer counts, so extra fingers in a multi-touch gesture are never
		// claimed.
		if (pointer == 0) {
			if (this.callback != null && this.enabled) {
				this.touchPoint.set(screenX, screenY);
				// Returning true consumes the press, and the recorded point becomes the reference
				// for the matching touchUp.
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
		return false;
	}

	@Override
	public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
		if (pointer == 0) {
			// Each axis is checked on its own: a release at (105, 98) after a press at (100, 100)
			// counts as a tap only if maxDistance allows 5 pixels on X and 2 on Y.
			if (this.callback != null
					&& this.enabled
					&& TouchController.isWithinTolerance(screenX, (int) this.touchPoint.x, TouchController.maxDistance)
					&& TouchController.isWithinTolerance(screenY, (int) this.touchPoint.y, TouchController.maxDistance)) {
				// Copies are passed, so a listener that changes the vectors cannot move or rotate
				// this object.
				this.callback.onPlaced(this.getWorldPosition().cpy(), this.getWorldRotation().cpy());
				if (this.oneShot) {
					this.callback = null;
				}
				return true;
			}
		}
		return false;
	}

	public interface PlacementListener {
		/**
		 * Called when the object is tapped.
		 *
		 * @param point    A copy of the object's world position.
		 * @param rotation A copy of the object's world rotation.
		 */
		void onPlaced(Vector3 point, Quaternion rotation);
	}

}

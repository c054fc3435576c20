/*
 * Turns left-button touches by pointer 0 into object picks in the 3D scene. A touch-down records
 * the origin, starts a half-second long-press timer, and picks at once if canPick holds. Otherwise
 * a release near the origin picks, unless a drag past maxDistance has already ended the press. The
 * long-press task picks at the press point with longPressed set. handlePick resolves a Referencer
 * ticket, then either reveals objects or clears the selection through the SceneController, and
 * finally offers the ticket to the enabled handlers in order until one consumes it.
 */
package app.render.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.ar.camera.RenderModeHolder;
import app.render.Constants;
import app.layout.arranger.SceneController;
import app.render.ScreenMetrics;
import app.render.pass2.RenderPass;
import app.render.scene.CameraAdapter;
import app.scene.objects.FurnitureObj;
import app.scene.poi.PoiController;
import app.selection.ObjectPicker;
import app.selection.PickerChain;
import app.selection.SelectionSet;
import render.shader.texture.util.Closeables;

import java.util.Optional;

/**
 * Handles touch input and delegates object picking to the registered pick listeners.
 */
public class TouchController implements InputProcessor, Disposable {
	/**
	 * Handlers are tried in insertion order, and the first one whose pick returns true stops the
	 * loop.
	 */
	public final PickerChain pickListeners;
	public final Vector2 touchOrigin = new Vector2();
	public final RenderModeHolder renderState;
	public final SceneController controller;
	/**
	 * Must be set before any touch arrives, because canPick reads its items without a null check.
	 */
	public SelectionSet currentSelection;
	public final RenderPass view;
	public boolean pressed;
	public boolean longPressed;
	/**
	 * Cleared once a pick has happened for the current press, so touchUp does not pick a second
	 * time.
	 */
	public boolean clickPending = true;
	/**
	 * Static, so every instance shares whatever value the last constructor set.
	 */
	public static int maxDistance = 5;

	public final LongPressTask longPressTask;

	public TouchController(final RenderPass view, final RenderModeHolder renderMode, final SceneController controller) {
		renderState = renderMode;
		this.controller = controller;
		// The tolerance in pixels grows with quality. For example, LOW gives 10, so a finger may
		// wander 10 pixels on each axis and still count as a click. A quality not listed here
		// leaves the previous value in place.
		switch (Constants.quality) {
		case VERY_LOW:
			maxDistance = 5;
			break;
		case LOW:
			maxDistance = 10;
			break;
		case MEDIUM:
		case HIGH:
			maxDistance = 15;
			break;
		case VERY_HIGH:
			maxDistance = 20;
			break;
		case ULTRA_HIGH:
		case ULTRA:
			maxDistance = 30;
			break;
		}

		this.pickListeners = new PickerChain();
		this.view = view;
		this.longPressTask = new LongPressTask();
	}

	/**
	 * Check if two coordinates on the same axis are within a certain distance of each other.
	 *
	 * @param x1    First coordinate.
	 * @param y2    Second coordinate.
	 * @param maxDistance Maximum distance between the two coordinates.
	 * @return True if the two coordinates are within maxDistance, false otherwise.
	 */
	public static boolean isWithinTolerance(final int x1, final int y2, final int maxDistance) {
		// Inclusive: with maxDistance 5, the positions 100 and 105 pass, but 100 and 106 do not.
		return Math.abs(x1 - y2) <= maxDistance;
	}

	@Override
	public void dispose() {
		if (pickListeners != null) {
			pickListeners.handlers.clear();
		}
	}

	@Override
	public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
		if (pointer == 0 && button == Input.Buttons.LEFT) {
			clickPending = true;
			touchOrigin.set(screenX, screenY);
			pressed = true;
			longPressTask.downX = screenX;
			longPressTask.downY = screenY;
			// Scheduling only when nothing is pending keeps a single timer running. The task reads
			// downX and downY when it fires 0.5 seconds later.
			if (!longPressTask.isScheduled()) Timer.schedule(longPressTask, 0.5f);
			// With an empty selection and a mode other than viewer, the pick happens on press, and
			// clickPending is cleared so touchUp skips it.
			if (canPick()) {
				handlePick(screenX, screenY);
				clickPending = false;
			}
		}
		// A second finger means a multi-touch gesture, so it cancels any long press.
		if (pointer == 1) longPressTask.cancel();
		return false;
	}

	@Override
	public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
		// Moving past the tolerance on either axis ends the press, so neither touchUp nor the long
		// press will pick.
		if (pressed && pointer == 0 && !(isWithinTolerance(screenX, (int) touchOrigin.x, maxDistance) && isWithinTolerance(screenY, (int) touchOrigin.y, maxDistance))) {
			pressed = false;
			longPressTask.cancel();
			longPressed = false;
		}
		return false;
	}

	@Override
	public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
		// Every release cancels the long-press timer, whether or not a click follows.
		longPressTask.cancel();
		if (clickPending && pressed && pointer == 0 && button == Input.Buttons.LEFT && isWithinTolerance(screenX, (int) touchOrigin.x, maxDistance) && isWithinTolerance(screenY, (int) touchOrigin.y, maxDistance)) {
			// Picks on release only when canPick is false, meaning something is selected or viewer
			// mode is on. When canPick was true, the pick already happened in touchDown.
			if (!canPick()) {
				handlePick(screenX, screenY);
				return true;
			}
			return false;
		}
		return false;
	}

	public final boolean canPick() {
		return currentSelection.items.size == 0 && renderState.mode != RenderModeHolder.RenderMode.RENDER_MODE_VIEWER;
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

	public void addPickListener(final PickerChain.Handler2 handler) {
		pickListeners.handlers.add(handler);
	}

	public void handlePick(final int x, final int y) {
		Referencer.Ticket ticket;

		final ScreenMetrics metrics = Closeables.getScreenMetrics();
		metrics.getWidth();
		final float h = metrics.getHeight();

		// screen y grows downwards, the 2D picking expects it upwards
		final Vector2 where = new Vector2(x, h - y);
		ticket = Referencer.getInstance().pickObj2D(where, true);
		if (ticket.objSortedMap.isEmpty() && ticket.composedObjSortedMap.isEmpty()) {
			// Falls back to a 3D ray pick only when the 2D pick found neither objects nor composed
			// objects. The ray uses the raw y, since getPickRay takes screen coordinates. The view
			// must be a CameraAdapter, or the cast fails.
			ticket = Referencer.getInstance().pickObj(((CameraAdapter) view).camera.getPickRay(x, y), true);
		}

		final ComposedObj selectedObject = ticket.parent();

		// Takes this branch when the ticket hit something that is not a room, or hit a room while
		// the POI controller has a group selected. Every other case, including an empty ticket,
		// clears the selection in the else branch.
		if (
				(selectedObject != null
				|| ticket.object() != null)
				&& (selectedObject == null
				|| !selectedObject.isARoom()
				|| Optional.ofNullable(controller.poiController)
						.filter(PoiController::isGroupSelected)
						.isPresent()
				)
		) {
			if (selectedObject instanceof FurnitureObj) {
				// The forced reveal needs either a long press on a hidden root or the global
				// alwaysPick flag. It then applies only to a flooring root with a visible POI, and
				// longPressed is reset whenever this outer condition holds.
				if ((longPressed && ((FurnitureObj) selectedObject).getRootParent().hidden) || SceneController.alwaysPick) {
					if (selectedObject.getRootParent() instanceof FurnitureObj && ((FurnitureObj) selectedObject.getRootParent()).isFlooring() && ((FurnitureObj) selectedObject.getRootParent()).hasVisiblePoi()) {
						controller.poiController.host.activeBounds = true;
						((FurnitureObj) selectedObject).forceShown = true;
						controller.setObjectsVisible(true);
					}
					longPressed = false;
				}
			}
		} else {
			// Nothing usable was hit, so this clears the room placer's selection, refreshes its
			// ids, and resets the controller's selection and dimensions with -1 arguments.
			final ObjectPicker pick = controller.poiController.session.roomPlacer;
			pick.selection.deselectAll();
			pick.refreshIds();
			controller.selectAll(-1, -1, false, false);
			controller.setSelectionDimensions(-1, false);
		}


		// Disabled handlers are skipped, and the ticket still reaches the handlers after the else
		// branch has cleared the selection.
		for (final PickerChain.Handler2 listener : pickListeners.handlers) {
			if (listener.enabled) {
				if (listener.pick(ticket)) {
					break;
				}
			}
		}
	}

	public class LongPressTask extends Timer.Task {
		public int downX;
		public int downY;

		@Override
		public void run() {
			// Runs only while finger 0 is still down and no second finger is, so a lifted touch or
			// a two-finger touch never becomes a long press.
			if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1)) {
				longPressed = true;
				// Uses the coordinates from touchDown, not the current ones. A drag past the
				// tolerance would already have cancelled this task.
				handlePick(downX, downY);
				clickPending = false;
			}
		}
	}
}

/*
 * Turns touch, drag and step-button input into edits on the selected scene objects by passing
 * events to one of three tools: a move tool, an up tool and a rotate tool. `setMode` chooses which
 * tool is the active `handler`. The `active`, `enabled` and `suspended` flags decide whether
 * events reach it. `startDrag` begins an edit and picks the mode from the selection's permission
 * bits. A second finger switches to the rotate tool, and lifting the last finger returns to UP or
 * MOVE through `startMode` or `stopMode`. Step buttons run `ActionTask`, which repeats itself
 * while the button is held, with `HoldTask` starting the repeat after a delay.
 */
package app.scene.touch;

import static app.render.overlay.TouchController.maxDistance;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D.Orientation;

import app.accessory.ButtonPanel;
import app.accessory.StepListener;
import app.accessory.UpPanel;
import app.ar.camera.SceneCamera;
import app.editor.tools.BaseDragTool;
import app.editor.tools.BaseRotateTool;
import app.editor.tools.BaseTool;
import app.editor.tools.ObjectDragTool;
import app.layout.arranger.ObjectArranger;
import app.layout.arranger.ObjectListener;
import app.render.ScreenMetrics;
import app.render.overlay.CollisionType;
import app.render.overlay.ElapsedTimer;
import app.render.scene.CameraAdapter;
import app.scene.objects.FurnitureObj;
import app.scene.objects.SceneItem;
import app.selection.SelectionSet;
import render.shader.texture.util.Closeables;
import d.a.e.a.array.InnerArray;
import app.math.vector.vec3.Vector32;

public class TouchController implements InputProcessor, StepListener, Disposable, ObjectListener {
	public boolean enabled;

	public final ElapsedTimer timer;
	public final ActionTask repeatTask = new ActionTask();
	/**
	 * A value of (-1, -1) in `pressOrigin` means no press is recorded. `lastTouch` keeps the
	 * latest first-finger position so the rotate tool can be given that finger again when a second
	 * finger lands.
	 */
	public final Vector2 pressOrigin = new Vector2(-1, -1), rotateOrigin = new Vector2(-1, -1), lastTouch = new Vector2(-1, -1);
	public final ObjectArranger scene;
	public final SceneCamera context;
	public BaseTool handler;
	public BaseDragTool moveGizmo;
	public ObjectDragTool upGizmo;
	public BaseRotateTool rotateGizmo;
	public Mode mode;
	public UpPanel cameraController;
	public ButtonPanel auxCamera;
	public boolean active, hasAux, sideEnabled, suspended;
	public SelectionSet modelState;
	public Direction direction;

	public TouchController(final ObjectArranger scene, final SceneCamera camera) {
		context = camera;
		enabled = true;
		suspended = false;
		this.scene = scene;
		timer = new ElapsedTimer();
	}

	/**
	 * Select the tool matching the given mode and swap it with the active one
	 * 
	 * @param mode The action to perform, by example MOVE, ROTATE, UP, ...
	 */
	public void setMode(final Mode mode) {
		// Calls made while disabled are ignored, so `mode` and `handler` keep their values. MOVE
		// and MOVE_SIDE share the move tool.
		if(enabled) {
			final BaseTool tmp = handler;
			this.mode = mode;
			switch(mode) {
				case ROTATE:
					handler = rotateGizmo;
					break;
				case MOVE:
					handler = moveGizmo;
					break;
				case MOVE_SIDE:
					handler = moveGizmo;
					break;
				case UP:
					handler = upGizmo;
					break;
				case NONE:
				default:
					handler = null;
			}

			// The old tool is swapped out only if one existed and the controller is active.
			// Otherwise the new handler is just assigned and stays inactive until `startHandler`
			// runs.
			if(tmp != null && active) {
				tmp.deactivate();
				if(handler != null)
					handler.activate();
			}
		}
	}

	public void deactivate() {
		// This must run before `enabled` is cleared, because `refreshBounds` only deactivates the
		// handler while `enabled` is true.
		refreshBounds();
		if(sideEnabled) {
			cameraController.hide(true);
			if(hasAux)
				auxCamera.hide(true);
		}
		enabled = false;
	}

	@Override
	public boolean moveLeft(int pointer) {
		// Each step press records its direction and restarts the repeat task with the current
		// mode. The return value reports whether that button is still held.
		direction = Direction.LEFT;
		repeatTask.schedule(direction, mode, pointer);
		return Gdx.input.isButtonPressed(pointer);
	}

	@Override
	public boolean moveRight(int pointer) {
		direction = Direction.RIGHT;
		repeatTask.schedule(direction, mode, pointer);
		return Gdx.input.isButtonPressed(pointer);
	}

	@Override
	public boolean moveBackward(int pointer) {
		direction = Direction.BACKWARD;
		repeatTask.schedule(direction, mode, pointer);
		return Gdx.input.isButtonPressed(pointer);
	}

	@Override
	public boolean moveForward(int pointer) {
		direction = Direction.FORWARD;
		repeatTask.schedule(direction, mode, pointer);
		return Gdx.input.isButtonPressed(pointer);
	}

	@Override
	public void dispose() {
		// Each tool is disposed and then removed. The fields are then cleared so later null checks
		// skip them.
		if(moveGizmo != null) {
			moveGizmo.dispose();
			moveGizmo.remove();
		}
		if(upGizmo != null) {
			upGizmo.dispose();
			upGizmo.remove();
		}
		if(rotateGizmo != null) {
			rotateGizmo.dispose();
			rotateGizmo.remove();
		}
		moveGizmo = null;
		upGizmo = null;
		rotateGizmo = null;
	}

	public void activate() {
		enabled = true;
		suspended = false;
	}

	/**
	 * This method has for goal to show the arrows if the settings concerning these let it
	 */
	public final void startHandler() {
		// Every object's bounds are recomputed first. `active` becomes true only when a handler
		// exists, so with no handler the next call tries again.
		if(enabled && !active) {
			InnerArray items = scene.objects;
			for(final Object o:items) {
				final FurnitureObj obj = (FurnitureObj)o;
				obj.updateBounding(false, true);
			}
			// TODO : Rethink here for the better way with the exeption of null pointer
			if(handler != null) {
				handler.activate();
				handler.updateGridFor(scene.selectionBox);
				active = true;
				suspended = false;
			}
		}
	}

	/**
	 * Reset everything to its initial state.
	 */
	public void cancelDrag() {
		refreshBounds();
		if(sideEnabled) {
			cameraController.hide(true);
			if(hasAux)
				auxCamera.hide(true);
		}
		// Resetting to (-1, -1) stops `touchUp` from treating the next release as a tap on an old
		// press.
		pressOrigin.set(-1, -1);
		scene.roomPlacer.setEnabled(false);
	}

	public final void refreshBounds() {
		final InnerArray items = scene.objects;
		for(final Object o:items) {
			final FurnitureObj obj = (FurnitureObj)o;
			obj.updateBounding(false, true);
		}
		// Clearing `active` here is what lets `startHandler` activate a tool again later.
		if(handler != null && enabled && active) {
			handler.deactivate();
			active = false;
		}
	}

	public void updateGizmos() {
		if(rotateGizmo != null) {
			// The rotate angles go back to zero. Each tool's grid is shown only when that tool
			// matches the current mode and the controller is active, and is hidden otherwise.
			rotateGizmo.targetAngle = 0;
			rotateGizmo.startAngle = 0;
			rotateGizmo.baseAngle = 0;
			if(mode == Mode.ROTATE && active)
				rotateGizmo.refreshGrid();
			else rotateGizmo.grid.hide();
		}

		if(moveGizmo != null) {
			if((mode == Mode.MOVE || mode == Mode.MOVE_SIDE) && active)
				moveGizmo.refreshGrid();
			else moveGizmo.grid.hide();
		}

		if(upGizmo != null) {
			if(mode == Mode.UP && active)
				upGizmo.refreshGrid();
			else upGizmo.grid.hide();
		}
		refreshScene();
	}

	public void resume() {
		// `active` is not changed here; only `suspended` is cleared. The side panels come back at
		// their stored anchors.
		if(enabled && handler != null) {
			refreshScene();
			handler.activate();
			if(sideEnabled) {
				cameraController.showAt(cameraController.anchorX, cameraController.anchorY);
				if(hasAux)
					auxCamera.showAt(auxCamera.anchorX, auxCamera.anchorY);
			}
			suspended = false;
		}
	}

	public void refreshScene() {
		// The selection box is updated first because both `updateTarget` and the grid update read
		// it.
		scene.updateSelectionBox();
		if(handler != null) {
			if(sideEnabled && active && !suspended)
				updateTarget(Gdx.input.getX(), Gdx.input.getY());
			handler.updateGridFor(scene.selectionBox);
		}
	}

	// -------------------------------------
	// ----------- INPUT LISTENER ----------
	// -------------------------------------

	@Override
	public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
		if(enabled && !suspended) {
			// First-finger presses return false so other input processors can still see them.
			if(pointer == 0) {
				if(active) {
					lastTouch.set(screenX, screenY);
					pressOrigin.set(screenX, screenY);
					if(handler != null)
						handler.touchDown(screenX, screenY, 0, button);
				}
				return false;
			}

			// With nothing selected the value is 7, which allows all three bits: 1 for MOVE, 2 for
			// UP and 4 for ROTATE.
			final int flags = modelState.hasItems() ? modelState.flags : 1 | 1 << 1 | 1 << 2; // default value
			// Rotation needs bit 4 and an orientation other than floor_and_wall. For example,
			// flags 3 never allow a second finger to rotate.
			final boolean canRotate = (flags & 1 << 2) == 1 << 2 && modelState.orientation != Orientation.floor_and_wall;
			if(canRotate && pointer == 1 && active) {
				// The first second-finger press switches to the rotate tool and hides the side
				// panels. The tool then gets both fingers in order: the stored first finger as
				// pointer 0, then this one as pointer 1.
				if(handler != rotateGizmo) {
					rotateOrigin.set(screenX, screenY);
					if(sideEnabled) {
						if(cameraController.isVisible())
							cameraController.hide(true);
						if(hasAux && auxCamera.isVisible())
							auxCamera.hide(true);
					}
					if(handler != null)
						handler.deactivate();
					setMode(Mode.ROTATE);
					if(!active)
						handler.activate();
					handler.updateGridFor(scene.selectionBox);
					// Pass both touch points to the rotate tool
					handler.touchDown((int)lastTouch.x, (int)lastTouch.y, 0, button);
					handler.touchDown((int)rotateOrigin.x, (int)rotateOrigin.y, 1, button);
				} else {
					// The rotate tool is already active here, so only the new second-finger
					// position is passed on.
					rotateOrigin.set(screenX, screenY);
					handler.touchDown((int)rotateOrigin.x, (int)rotateOrigin.y, 1, button);
				}
			}
			// Multi-touch events are consumed while a tool is active.
			return active;
		}
		return false;
	}

	@Override
	public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
		if(enabled && !suspended) {
			if(pointer == 0) {
				// A drag only starts once the finger has moved more than maxDistance from the
				// press point. Smaller moves stay eligible to end as a tap in touchUp.
				if(active && pressOrigin.dst(screenX, screenY) > maxDistance) {
					lastTouch.set(screenX, screenY);
					// only drag when enough movement has elapsed
					if(sideEnabled) {
						if(cameraController.isVisible())
							cameraController.hide(true);
						if(hasAux && auxCamera.isVisible())
							auxCamera.hide(true);
					}
					if(handler != null)
						handler.touchDragged(screenX, screenY, pointer);
				}
				return false;
			}

			// Only the rotate tool receives second-finger drags. In other modes they are swallowed
			// while active.
			if(pointer == 1 && active && handler == rotateGizmo)
				handler.touchDragged(screenX, screenY, pointer);
			return active;
		}
		return false;
	}

	@Override
	public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
		// Screen height, used to flip the projected y coordinate
		final ScreenMetrics metrics = Closeables.getScreenMetrics();
		// Screen y grows downward while the projected y grows upward, so the panels are placed at
		// `height - projectedPos.y`. For example, with a height of 1080 a projected y of 300 gives
		// 780.
		metrics.update();
		final float height = metrics.height();
		if(enabled && !suspended) {

			// Cancel the event if the pointer pressed is the left
			// and if it was a tap
			if(pointer == 0 && handler != rotateGizmo) {
				// A pressOrigin of (-1, -1) means no press is recorded, and cancelDrag resets it
				// to that. A release within maxDistance of a recorded press counts as a tap, and
				// the tool never sees the touchUp.
				if(active && pressOrigin.x >= 0 && pressOrigin.y >= 0 && Vector2.dst(pressOrigin.x, pressOrigin.y, screenX, screenY) <= maxDistance)
					return false;

				// After a real drag the side panels move to the screen position of the first
				// selected item.
				if(active && scene.roomPlacer.selection.items.size > 0) {
					final Vector3 position = scene.roomPlacer.selection.items.get(0).getPosition().cpy();
					final Vector32 projectedPos = ((CameraAdapter)context.perspectiveCamera).projectToScreen(position.x, position.y, position.z);
					if(sideEnabled) {
						cameraController.showAt((int)projectedPos.x, (int)(height - projectedPos.y));
						if(hasAux)
							auxCamera.showAt((int)projectedPos.x, (int)(height - projectedPos.y));
					}
				}

				if(handler != null)
					handler.touchUp(screenX, screenY, pointer, button);
			}

			// We only pop the menu at the last touched finger
			if(active && !Gdx.input.isTouched() && handler == rotateGizmo) {
				handler.touchUp(screenX, screenY, pointer, button);
				if(sideEnabled) {
					if(cameraController.toggled) {
						startMode();
					} else {
						stopMode();
					}
				} else {
					stopMode(); // Default fallback if side is
								// not possible
				}
				// The panels are placed again because `startMode` or `stopMode` just rebuilt the
				// handler and the panels.
				if(active && scene.roomPlacer.selection.items.size > 0) {
					final Vector3 position = scene.roomPlacer.selection.items.get(0).getPosition().cpy();
					final Vector32 projectedPos = ((CameraAdapter)context.perspectiveCamera).projectToScreen(position.x, position.y, position.z);
					if(sideEnabled) {
						cameraController.showAt((int)projectedPos.x, (int)(height - projectedPos.y));
						if(hasAux)
							auxCamera.showAt((int)projectedPos.x, (int)(height - projectedPos.y));
					}
				}
			}
			// A second-finger release reaches the rotate tool only while it is still the handler.
			if(handler != null && handler == rotateGizmo && pointer == 1)
				handler.touchUp(screenX, screenY, pointer, button);
			return active;
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char c) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	public void startDrag(final int x, final int y, final int pointer) {
		// The bits are read as in `touchDown`: bit 1 enables `ceil`, bit 2 enables `wall` unless
		// the orientation is floor_and_wall.
		final int flag = modelState.hasItems() ? modelState.flags : 1 | 1 << 1 | 1 << 2; // default
																						  // value
		final boolean ceil = (flag & 1) == 1;
		final boolean wall = (flag & 1 << 1) == 1 << 1 && modelState.orientation != Orientation.floor_and_wall;
		// `sideEnabled` follows the wall bit, so the side panels are only used for objects that
		// can move vertically.
		sideEnabled = wall;
		if(sideEnabled) {
			if(wall) {
				cameraController.reset();
				cameraController.buildLayout();
			} else {
				cameraController.hide(true);
			}
			if(hasAux) {
				auxCamera.hasHorizontal = !wall;
				auxCamera.hasVertical = wall;
			}
		} else {
			cameraController.hide(true);
			if(hasAux)
				auxCamera.hide(true);
		}

		final Mode type;
		// The UP mode is chosen when the wall is allowed and the panel toggle is on. Otherwise the
		// floor flag picks MOVE, or MOVE_SIDE for floor_and_wall objects. With neither allowed
		// nothing starts and the room placer is not enabled.
		if(wall && cameraController.toggled) {
			type = Mode.UP;
		} else if(ceil) {
			if(modelState.orientation == Orientation.floor_and_wall) {
				type = Mode.MOVE_SIDE;
			} else {
				type = Mode.MOVE;
			}
		} else {
			return;
		}

		if(sideEnabled) {
			cameraController.onShow();
			if(hasAux) {
				auxCamera.setMode(type);
			}
		}

		// The mode has to be set before `updateGizmos` and `startHandler`, which read `mode` and
		// `handler`.
		setMode(type);

		scene.updateSelectionBox();

		updateGizmos();
		startHandler();

		if(sideEnabled) {
			cameraController.showAt(x, y);
			if(hasAux) {
				auxCamera.showAt(x, y);
			}
		}

		// The room placer is enabled only for a drag that actually starts. The press is then
		// passed on as a mouse-button-0 touch at the start point.
		scene.roomPlacer.setEnabled(true);
		handler.touchDown(x, y, pointer, 0);
	}

	/** Change the scene type according to the object's properties **/
	public void updateTarget(final int x, final int y) {
		final int flags = modelState.hasItems() ? modelState.flags : 1 | 1 << 1 | 1 << 2; // default
																						  // value
		final boolean wall = !((flags & 1 << 1) == 1 << 1 && modelState.orientation != Orientation.floor_and_wall);
		final boolean ceil = !((flags & 1 << 2) == 1 << 2 && modelState.orientation != Orientation.floor_and_wall);
		if(mode != null) {
			// Switch current panel accordingly to both mode and orientation
			// of the object (floor or wall)
			switch(mode) {
				case UP:
					// A mode the selection no longer allows falls back to MOVE_SIDE or MOVE. MOVE,
					// MOVE_SIDE and NONE are left unchanged.
					if(wall) {
						setMode(modelState.orientation == Orientation.floor_and_wall ? Mode.MOVE_SIDE : Mode.MOVE);
					}
					break;
				case ROTATE:
					if(ceil) {
						setMode(modelState.orientation == Orientation.floor_and_wall ? Mode.MOVE_SIDE : Mode.MOVE);
					}
					break;
				case MOVE:
				case MOVE_SIDE:
				case NONE:
				default:
			}
			if(sideEnabled) {
				cameraController.showAt(x, y);
				if(hasAux) {
					auxCamera.setMode(mode);
					if(!auxCamera.isVisible()) {
						auxCamera.showAt(x, y);
					}
				}
			}
		}
	}

	public void pause(boolean lookImmediate) {
		// Only the handler is deactivated; `active` stays set. `lookImmediate` is passed to the
		// panels' `hide`.
		if(enabled && handler != null) {
			handler.deactivate();
			if(sideEnabled) {
				cameraController.hide(lookImmediate);
				if(hasAux)
					auxCamera.hide(lookImmediate);
			}
			suspended = true;
		}
	}

	// -------------------------------------
	// ---------- OBJECT LISTENER ----------
	// -------------------------------------

	@Override
	public void addObject(BasicObj obj) {}

	@Override
	public void objectChanged(BasicObj obj, String action, long data, boolean imm) {
		refreshScene();
	}

	@Override
	public void refreshObject(SceneItem obj) {
		refreshScene();
	}

	@Override
	public void removeObject(BasicObj obj) {}

	// --------------------------------------------
	// ------------------- TASKS ------------------
	// --------------------------------------------

	public class ActionTask extends Task {

		public Direction direction;
		public int button;
		public Mode mode;
		public boolean first;
		public HoldTask holder;

		/**
		 * Each new press resets the hold timer and sets `first` again. The task is posted only if
		 * it is not already pending, so pressing quickly does not stack runs.
		 */
		public void schedule(Direction direction, Mode mode, final int button) {
			timer.reset();
			this.direction = direction;
			this.button = button;
			this.mode = mode;
			first = true;
			if(!isScheduled())
				Timer.post(this);
		}

		@Override
		public void run() {
			switch(mode) {
				case MOVE:
				case MOVE_SIDE:
					switch(direction) {
						case LEFT:
							moveGizmo.moveLeft();
							break;
						case RIGHT:
							moveGizmo.moveRight();
							break;
						case BACKWARD:
							// BACKWARD maps to the move tool's `moveUp` and FORWARD to its
							// `moveDown`.
							moveGizmo.moveUp();
							break;
						case FORWARD:
							moveGizmo.moveDown();
							break;
					}
					break;
				case UP:
					// Shift the selection along the vertical axis of its orientation
					switch(direction) {
						case FORWARD: {
							final ObjectDragTool tool = upGizmo;
							// dragging stays true while the objects move and is cleared before the
							// grid and listeners are refreshed.
							tool.dragging = true;
							Vector3 offset = new Vector3();
							// The step is 5 units along Y for orientation ordinal 0 and along Z
							// for ordinal 1. Any other ordinal leaves the zero offset. Each item
							// is moved with physics off, then the grid is refreshed and the new
							// positions are recorded.
							final int axis = tool.sceneContext.objectSet.orientation.ordinal();
							if(axis == 0)
								offset = new Vector3(0, 5, 0);
							else if(axis == 1)
								offset = new Vector3(0, 0, 5);
							for(int i = 0; i < tool.sceneContext.objectSet.items.size; i++)
								tool.applyDrag(tool.sceneContext.objectSet.items.get(i), offset, tool.sceneContext.objectSet.orientation, CollisionType.NO_PHYSIC);
							tool.dragging = false;
							tool.updateGridFor(tool.sceneContext.selectionBox);
							tool.sceneContext.recordPositions(tool.sceneContext.objectSet.items);
							break;
						}
						case BACKWARD: {
							final ObjectDragTool tool = upGizmo;
							tool.dragging = true;
							Vector3 offset = new Vector3();
							final int axis = tool.sceneContext.objectSet.orientation.ordinal();
							if(axis == 0)
								offset = new Vector3(0, -5, 0);
							else if(axis == 1)
								offset = new Vector3(0, 0, -5);
							for(int i = 0; i < tool.sceneContext.objectSet.items.size; i++)
								tool.applyDrag(tool.sceneContext.objectSet.items.get(i), offset, tool.sceneContext.objectSet.orientation, CollisionType.NO_PHYSIC);
							tool.dragging = false;
							tool.updateGridFor(tool.sceneContext.selectionBox);
							tool.sceneContext.recordPositions(tool.sceneContext.objectSet.items);
							break;
						}
					}
					break;
				case ROTATE:
					switch(direction) {
						case FORWARD:
							rotateGizmo.rotateRight();
							break;
						case BACKWARD:
							rotateGizmo.rotateLeft();
							break;
					}
			}

			// After the first step a `HoldTask` is scheduled 0.5 s later, so one short press moves
			// exactly once. Later runs reschedule after the frame time, capped at about 1/30 s.
			// For example, a 0.016 s frame gives 0.016 and a 0.05 s frame gives about 0.033.
			if(Gdx.input.isButtonPressed(button)) {
				if(first) {
					first = false;
					holder = new HoldTask();
					holder.button = button;
					// restart the hold timer
					timer.running = true;
					timer.startTime = TimeUtils.millis();
					if(!holder.isScheduled())
						Timer.schedule(holder, 0.5f);
				} else {
					Timer.schedule(this, Math.min(Gdx.graphics.getDeltaTime(), 0.033333335f));
				}
			}
		}
	}

	public class HoldTask extends Task {
		public int button;

		@Override
		public void run() {
			// The repeat starts only if the button is still held, the timer's elapsed value is
			// above 0.5, and the repeat task is not already pending.
			if(Gdx.input.isButtonPressed(button)) {
				final ActionTask task = repeatTask;
				if(timer.elapsed() > 0.5f && !task.isScheduled())
					Timer.schedule(task, Math.min(Gdx.graphics.getDeltaTime(), 0.033333335f));
			}
		}
	}

	@Override
	public void startMode() {
		// `refreshBounds` clears `active` first so that `startHandler` at the end can activate the
		// new UP tool.
		refreshBounds();

		setMode(Mode.UP);
		refreshScene();
		if(hasAux) {
			auxCamera.setMode(Mode.UP);
			if(!auxCamera.isVisible())
				auxCamera.showAt(Gdx.input.getX(), Gdx.input.getY());
		}
		startHandler();
	}

	@Override
	public void stopMode() {
		refreshBounds();

		// Works like `startMode`, but returns to the move tool in MOVE mode.
		setMode(Mode.MOVE);
		refreshScene();
		if(hasAux) {
			auxCamera.setMode(Mode.MOVE);
			if(!auxCamera.isVisible())
				auxCamera.showAt(Gdx.input.getX(), Gdx.input.getY());
		}
		startHandler();
	}

	/** The different actions that can be done on the objects **/
	public static enum Mode {
		MOVE,
		ROTATE,
		UP,
		/** Used instead of MOVE for objects oriented floor_and_wall */
		MOVE_SIDE,
		NONE
	}

	public static enum Direction {
		FORWARD,
		BACKWARD,
		LEFT,
		RIGHT
	}
}

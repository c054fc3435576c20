/*
 * Places the orbit camera after a load. It can reset the point-of-interest state, then pulses
 * focus, and then, if the input handler's enabled2 flag is set and a tweener exists, fits the
 * limits to the arranged objects' bounds. From there it either places the camera at once or starts
 * a tween timeline. useDefaultPosition picks immediate placement with a zero duration, and
 * animateRotation asks for the state reset. The camera objects are reached through chained fields,
 * so cameraController must be set before any of this runs; undo does nothing.
 */
package app.command.edit;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.math.Vector3;

import app.camera.trackball.CameraInputHandler;
import app.camera.trackball.CameraTweenAccessor;
import app.camera.trackball.OrbitAngles;
import app.camera.trackball.OrbitCameraController;
import app.camera.trackball.TrackballCameraController;
import app.collision.obb.OrientedBoundingBox;
import app.command.Command;
import app.layout.arranger.SceneController;

public class AnimateLoadCommand extends Command
{
	public boolean useDefaultPosition;
	public boolean animateRotation;


	public AnimateLoadCommand(SceneController manager)
	{
		super(manager);
		label = "CmdAnimateLoad";
	}


	@Override
	public void perform()
	{
		// With no camera controller the whole command is skipped, including the focus pulse.
		if(manager.cameraController != null){
			if(animateRotation){
				manager.poiController.resetState();
			}

			manager.poiController.pulseFocus();

			CameraInputHandler cameraController = manager.cameraController;
			if (cameraController.enabled2)
			{
				OrbitCameraController orbitController = cameraController.trackballManipulator.tweener;
				if (orbitController != null)
				{
					// a zero duration places the camera without animation
					float duration;
					if (useDefaultPosition)
						duration = 0.0F;
					else
						duration = 4.0F;
					// Bounds are recomputed and pushed into the limits first, so computeTarget
					// works from the current objects.
					OrientedBoundingBox bounds = orbitController.limits.arranger.getObjectsBounds();
					orbitController.limits.updateBounds(bounds);
					Vector3 position = new Vector3();
					// The pivot is set here because both branches below aim the camera at it.
					orbitController.target.pivot = orbitController.limits.computeTarget(null);
					// The animated path needs a non-zero duration and bounds with volume; flat or
					// empty bounds fall back to direct placement.
					if (duration != 0.0F && bounds.hasVolume())
					{
						OrbitCameraController.CameraSettings angles = orbitController.limits.focusTarget;
						float pitch = angles.pitch;
						// When focusTarget is enabled the stored pitch is replaced: any pitch
						// above -60 becomes -60, otherwise -30 (e.g. -45 gives -60, -70 gives
						// -30).
						if (angles.enabled)
						{
							if (pitch > -60.0F)
								pitch = -60.0F;
							else
								pitch = -30.0F;
						}
						// A unit +Z offset is tilted by pitch around X, turned by
						// focusTarget.speed around Y, scaled by limits.distance and added to
						// limits.target.
						position.set(0.0F, 0.0F, 1.0F).rotate(Vector3.X, pitch).nor()
								.rotate(Vector3.Y, orbitController.limits.focusTarget.speed).nor()
								.scl(orbitController.limits.distance).add(orbitController.limits.target);
						TrackballCameraController trackball = orbitController.target;
						// The view direction is the normalised vector from the new position toward
						// the pivot.
						trackball.writeCamera(position, trackball.pivot.cpy().sub(position).nor(), orbitController.limits.up);
						TrackballCameraController focusedTrackball = orbitController.target;
						focusedTrackball.pivot = focusedTrackball.pivot;
						// The static accessor pivot is set before the tweens start, so every F_DIR
						// tween reads this pivot.
						CameraTweenAccessor.pivot = focusedTrackball.pivot;
						if (orbitController.limits.focusTarget.enabled)
						{
							// The sequence runs yaw to the position's yaw plus 360, then camera
							// up, zoom and finally direction; the listener fires at BEGIN and
							// COMPLETE.
							Timeline timeline = Timeline.createSequence()
									.push(Tween.to(orbitController.target, CameraTweenAccessor.POS_XZ, duration).target(OrbitAngles.yawOf(position) + 360.0F))
									.push(Tween.to(orbitController.target, CameraTweenAccessor.CAM_UP, duration).target(orbitController.limits.cameraPosition.y))
									.push(Tween.to(orbitController.target, CameraTweenAccessor.ZOOM, duration).target(orbitController.limits.distance));
							Tween targetTween = Tween.to(orbitController.target, CameraTweenAccessor.F_DIR, duration);
							Vector3 target = orbitController.target.pivot;
							timeline.push(targetTween.target(target.x, target.y, target.z)).setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE)
									.setCallback(new OrbitCameraController.TweenEventListener(orbitController.target, orbitController.limits.arranger))
									.start(orbitController.tweens);
						}
						else
						{
							Timeline timeline = Timeline.createSequence();
							Tween yawTween = Tween.to(orbitController.target, CameraTweenAccessor.POS_XZ, duration);
							float yaw = orbitController.limits.focusTarget.speed;
							// A yaw below 180 gets an extra 360 so the tween makes a full turn,
							// e.g. 90 becomes 450 while 200 stays 200.
							Timeline sequence = timeline.push(yawTween.target(yaw < 180.0F ? yaw + 360.0F : yaw))
									.push(Tween.to(orbitController.target, CameraTweenAccessor.ZOOM, duration).target(orbitController.limits.distance));
							Tween targetTween = Tween.to(orbitController.target, CameraTweenAccessor.F_DIR, duration);
							Vector3 target = orbitController.target.pivot;
							sequence.push(targetTween.target(target.x, target.y, target.z)).setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE)
									.setCallback(new OrbitCameraController.TweenEventListener(orbitController.target, orbitController.limits.arranger))
									.start(orbitController.tweens);
						}
					}
					else
					{
						// Immediate placement uses the stored pitch without clamping and offsets
						// from the pivot instead of limits.target.
						position.set(0.0F, 0.0F, 1.0F).rotate(Vector3.X, orbitController.limits.focusTarget.pitch).nor()
								.rotate(Vector3.Y, orbitController.limits.focusTarget.speed).nor()
								.scl(orbitController.limits.distance).add(orbitController.target.pivot);
						TrackballCameraController trackball = orbitController.target;
						trackball.writeCamera(position, trackball.pivot.cpy().sub(position).nor(), orbitController.limits.up);
					}
				}
			}
		}


	}

	@Override
	public void undo()
	{

	}

}

/*
 * Drives a trackball camera with tweens and with an eased constraint step, and fades dimension
 * overlays in and out. The constructor registers CameraTweenAccessor and CameraValueAccessor with
 * the tween engine, so tweens on those types can read and write them; animations advance only as
 * the tweens manager is updated. constrain pulls the pivot and the camera toward the limits from
 * target.focus, with a strength set by elapsed. TweenEventListener switches camera input off while
 * a tween runs, then restores it along with the overlay fade when the tween completes.
 */
package app.camera.trackball;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import app.layout.arranger.ObjectArranger;
import app.scene.poi.PoiController;
import dimension.DimensionOverlay;

/**
 * Modify the trackball camera and plays tween animation on it.
 * Add a few properties to it, like zoom limitation and floor plan.
 */
public class OrbitCameraController implements Disposable {
    public final TrackballCameraController target;
    public final TweenManager tweens;
    public final CameraState fadeOut;
    public final CameraState fadeIn;
    public final CameraFocusController limits;
    public final Interpolation easing = Interpolation.circleIn;
    public final PoiController context;
    /**
     * Progress input for constrain's easing; it is not advanced in this class, and values of 4 or
     * more give full strength.
     */
    public float elapsed;

    public DampingLevel dampingLevel;

    public OrbitCameraController(TrackballCameraController target, PoiController context) {
        this.target = target;
        this.context = context;
        limits = target.focus;
        tweens = new TweenManager();
        fadeIn = new CameraState();
        fadeOut = new CameraState();
        dampingLevel = DampingLevel.MODERATE;

        CameraTweenAccessor tweenAccessor = new CameraTweenAccessor();
        // Registration is static in the tween engine, so each new controller re-registers these
        // accessors for the whole program.
        Tween.registerAccessor(TrackballCameraController.class, tweenAccessor);
        CameraValueAccessor valueAccessor = new CameraValueAccessor();
        Tween.registerAccessor(DimensionOverlay.class, valueAccessor);
    }

    /** Eases the camera toward the focus center, the floor height and the minimum distance. */
    public void constrain(Vector3 pos, Vector3 fDir) {
        // Moves the pivot by a fraction of its remaining gap to the focus box center; at elapsed
        // 2, circleIn(0.5) is about 0.13, so about 13% of the gap closes per call.
        target.pivot.add(limits.getBox().center.cpy().sub(target.pivot).scl(easing.apply(Math.min(1f, elapsed / 4f))));

        // Update fDir
        fDir.set(target.pivot.cpy().sub(pos).nor());

        // Rotate pos around the focus center.
        pos.sub(limits.getBox().center);
        // pos is the caller's vector and is changed in place here and below, so the caller sees
        // the constrained position.
        float angleAroundY = CameraTweenAccessor.angleAroundY(pos);
        // Adds a small heading step in degrees, at most circleIn(0.7), about 0.29 per call,
        // orbiting around the focus center.
        pos = CameraTweenAccessor.rotateAround(
                angleAroundY + easing.apply(Math.min(0.7f, elapsed / 4f)),
                pos.add(limits.getBox().center),
                limits.getBox().center);

        // Move camera toward the floor height.
        float d;

        // Steps pos.y toward the focus camera height by the eased fraction of the gap, upward or
        // downward.
        if (pos.y < limits.cameraPosition.y) {
            Vector3 step = Vector3.Y.cpy();
            d = limits.cameraPosition.y - pos.y;
            pos.add(step.setLength(easing.apply(Math.min(1f, elapsed / 4f)) * d));
        } else {
            Vector3 step = Vector3.Y.cpy().scl(-1f);
            d = pos.y - limits.cameraPosition.y;

            pos.add(step.setLength(easing.apply(Math.min(1f, elapsed / 4f)) * d));
        }

        // Move camera toward the minimum distance from the pivot.
        d = pos.dst(target.pivot);

        // Moves along fDir, which was computed before the orbit and height steps, toward or away
        // from the pivot to approach minDistance. Once elapsed reaches 4 the fraction is 1 and the
        // whole gap is stepped; for example, distance 10 and minDistance 4 step 6 toward the
        // pivot.
        if (d < limits.minDistance) {
            Vector3 step = fDir.cpy().scl(-1f);
            d = (limits.minDistance - d);
            pos.add(step.setLength(easing.apply(Math.min(1f, elapsed / 4f)) * d));
        } else {
            Vector3 step = fDir.cpy();
            d = (d - limits.minDistance);
            pos.add(step.setLength(easing.apply(Math.min(1f, elapsed / 4f)) * d));
        }
    }

    public final void fade(DimensionOverlay target, boolean isDisplayed) {
        Timeline seq = Timeline.createSequence();
        // Runs tween type 1 on the overlay through CameraValueAccessor for 0.2 time units, toward
        // 1 when shown or 0 when hidden; it moves only as tweens is updated.
        seq.push(Tween.to(target, 1, 0.2f).target(isDisplayed ? 1f : 0f)).start(tweens);
    }

    @Override
    public void dispose() {
        tweens.killAll();
    }

    /** Stops the tweens and gives camera controls back. */
    public void stop() {
        // Re-enables controls directly instead of waiting for a tween's COMPLETE event.
        tweens.killAll();
        target.enabled = true;
    }

    public void setDampingLevel(DampingLevel level) {
        dampingLevel = level;
    }

    public enum DampingLevel {
        FULL,
        MODERATE,
        NONE;

        DampingLevel() {}
    }

    /**
     * Disables camera controls and hides the highlighter dimensions while a tween runs, then restores them.
     */
    public static class TweenEventListener implements TweenCallback {
        public final TrackballCameraController target;
        public final ObjectArranger view;

        public TweenEventListener(TrackballCameraController target, ObjectArranger view) {
            this.target = target;
            this.view = view;
        }

        @Override
        public void onEvent(int eventType, BaseTween<?> source) {
            // A listener without a camera ignores all events.
            if (target == null) {
                return;
            }

            switch (eventType) {
                // tween begins
                case TweenCallback.BEGIN:
                    // BEGIN arrives only if the tween's callback triggers include it. The overlay
                    // is faded out through the camera's tweener only when it is visible and has
                    // dimensions.
                    if (view.highlighter.getVisibility()) {
                        if (view.highlighter.hasDimensions()) {
                            target.tweener.fade(view.highlighter, false);
                        }
                    }

                    // Camera input stays off until COMPLETE or stop turns it back on.
                    target.enabled = false;
                    break;
                // tween completes
                case TweenCallback.COMPLETE:
                    // Clears the tweening flag before restoring the overlay and input, then resets
                    // the idle timer so idle time counts from the end of the animation.
                    target.tweening = false;

                    if (view.highlighter.getVisibility()) {
                        if (view.highlighter.hasDimensions()) {
                            target.tweener.fade(view.highlighter, true);
                        }
                    }

                    target.enabled = true;
                    target.idleTimer.reset();
                    break;
                default:
                    break;
            }
        }
    }

    public static class CameraSettings {
        public float speed;
        public float pitch = -30f;
        public float zoom = 1.5f;
        public boolean enabled = true;
        public long startTime = -1L;
        public long endTime = -1L;
        public Vector3 offset = new Vector3();

        public CameraSettings() {}

        public CameraSettings(
                long startTime, long endTime, float speed, float pitch, float zoom, Vector3 offset) {
            // Only infinity is filtered, which keeps the field defaults of speed 0, pitch -30 and
            // zoom 1.5; NaN and finite values are stored as given.
            if (!Float.isInfinite(speed)) {
                this.speed = speed;
            }

            if (!Float.isInfinite(pitch)) {
                this.pitch = pitch;
            }

            if (!Float.isInfinite(zoom)) {
                this.zoom = zoom;
            }

            // Times are stored as given; -1 is their value when the no-argument constructor is
            // used.
            this.startTime = startTime;
            this.endTime = endTime;

            // A null offset keeps the zero vector; a non-null one is shared, not copied.
            if (offset != null) {
                this.offset = offset;
            }
        }
    }
}

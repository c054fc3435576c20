/*
 * Turns raw pointer events into gestures for a listener that every call site casts to
 * PolygonActor: tap, long press, one-finger drag or pan, and two-finger pinch zoom. TouchState
 * tracks up to three pointers with their down and current screen positions, plus flags for the
 * gesture in progress. touchDown registers a pointer, touchDragged classifies and forwards
 * movement, and touchUp finishes the gesture and unregisters the pointer. Y is flipped before
 * drag, tap and long-press calls but not for pan and zoom. A timer task reports a long press if
 * the first finger neither lifts nor starts a drag within 0.8 seconds.
 */
package app.draw.canvas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import app.draw.geometry.GeometryUtils;

import render.shader.texture.util.Closeables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchDrawController extends InputAdapter implements Disposable {


    /**
     * Slop thresholds scale with density, e.g. at density 2 tap slop is 16 px and pan and pinch
     * slop are 40 px.
     */
    public final int tapSlopPx;
    public final int panSlopPx;
    public final int pinchSlopPx;

    /**
     * One task instance is reused for every press; its pointer is overwritten on each first touch.
     */
    public final LongPressTask longPressTask = new LongPressTask();
    public final StrokeListener listener;
    public final TouchState touchState = new TouchState();
    public boolean maskEnabled;

    public TouchDrawController(StrokeListener listener) {
        this.listener = listener;
        tapSlopPx = (int) (8 * Gdx.graphics.getDensity());
        panSlopPx = (int) (20 * Gdx.graphics.getDensity());
        pinchSlopPx = (int) (20 * Gdx.graphics.getDensity());
    }

    /**
     * Distance between the current points of the two tracked pointers; it is 0 unless exactly two
     * are down.
     */
    public final double currentDistance() {
        double result = 0;
        if (touchState.pointerIds.size() == 2) {
            result = GeometryUtils.distance(TouchState.currentPoint(touchState, touchState.pointerIds.get(0)), TouchState.currentPoint(touchState, touchState.pointerIds.get(1)));
        }
        return result;
    }

    /**
     * Forgets all pointers and gesture flags without sending a drag END; the actor's drag state
     * and selection are cleared only if a pointer was down.
     */
    public void cancel() {
        boolean hadDrawing = !touchState.pointerIds.isEmpty();
        TouchState.reset(touchState);
        if (hadDrawing && listener != null) {
            PolygonActor polygonActor = (PolygonActor) listener;
            polygonActor.dragState = null;
            polygonActor.selectedIndex = -1;
        }
    }

    @Override
    public void dispose() {
        TouchState.reset(touchState);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        boolean consumed = false;
        // A pointer is accepted only while no drag is running, fewer than three are tracked and it
        // is not already tracked; otherwise the event falls to InputAdapter, which returns false.
        if (!touchState.dragging  && touchState.pointerIds.size() < 3 && !touchState.pointerIds.contains(pointer)) {
            consumed = true;

            touchState.pointerIds.add(pointer);
            touchState.downPoints.put(pointer, new Vector2(screenX, screenY));
            touchState.currentPoints.put(pointer, new Vector2(screenX, screenY));
            // Disarmed here and re-armed only for the first pointer, so a second finger cancels a
            // pending long press below.
            touchState.longPressArmed = false;

            switch (touchState.pointerIds.size()) {

            case 1:
                touchState.longPressArmed = true;
                longPressTask.pointer = pointer;
                // A task still pending is not rescheduled, but the pointer it will read was just
                // updated.
                if (!longPressTask.isScheduled()) {
                    Timer.schedule(longPressTask, LongPressTask.LONG_PRESS_DELAY);
                }
                touchState.lastPoint = new Vector2(screenX, screenY);
                break;

            case 2:
                // Baseline for the pinch slop check in touchDragged.
                touchState.lastDistance = currentDistance();
                break;

            case 3:
                break;
            }

            if (!touchState.longPressArmed) {
                longPressTask.cancel();
            }

            if (listener != null) {
                // Every accepted touch, including a second or third finger, selects the model
                // index nearest to the touch in polygon coordinates.
                int y = flipY(screenY);
                PolygonActor polygonActor = (PolygonActor) listener;
                Vector2 localPoint = polygonActor.screenToPolygon(screenX, y);
                polygonActor.selectedIndex = polygonActor.model.nearestIndex(localPoint);
            }
        }
        return consumed || super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        boolean consumed = false;
        // Moves of pointers that were never accepted are ignored.
        if (touchState.pointerIds.contains(pointer)) {

            Vector2 currentPoint = TouchState.currentPoint(touchState, pointer);
            currentPoint.set(screenX, screenY);

            Vector2 downPoint = TouchState.downPoint(touchState, pointer);

            switch (touchState.pointerIds.size()) {
            case 1:

                // One finger

                if (touchState.multiTouch) {
                    // multiTouch stays set until every pointer lifts, so a finger left after a
                    // pinch does nothing; this also keeps the pan code from reading the lastPoint
                    // that touchUp nulled.
                    break;
                } else {

                    // Panning is only considered when no drawing took the gesture
                    boolean panAllowed = true;
                    // Once panning has started, drag handling is skipped. The first move beyond
                    // tap slop from the down point sends START and later moves send MIDDLE; a true
                    // return from handleDrag means the actor took the move, so panning is skipped
                    // for that event.
                    if (!touchState.scrolling) {
                        if (!touchState.dragging) {
                            if (GeometryUtils.distance(downPoint, new Vector2(screenX, screenY)) > tapSlopPx) {
                                touchState.dragging = true;
                                if (listener != null) {
                                    // Both the current and the down y are flipped before they
                                    // reach the actor.
                                    panAllowed = !((PolygonActor) listener).handleDrag(PressPhase.START, (int) screenX, flipY(screenY), (int) downPoint.x, flipY((int) downPoint.y));
                                }
                                consumed = true;
                            }
                        } else {
                            if (listener != null) {
                                panAllowed = !((PolygonActor) listener).handleDrag(PressPhase.MIDDLE, (int) screenX, flipY(screenY), (int) downPoint.x, flipY((int) downPoint.y));
                            }
                            consumed = true;
                        }
                    }

                    if (!panAllowed) {
                        break;
                    }

                    // Panning starts only after the finger is more than pan slop away from
                    // lastPoint, and the first pan carries the whole movement gathered since then;
                    // later moves pan by the step since the previous event.
                    Vector2 nextPoint = new Vector2(screenX, screenY);
                    if (!touchState.scrolling) {
                        if (GeometryUtils.distance(touchState.lastPoint, nextPoint) > panSlopPx) {
                            touchState.scrolling = true;
                            if (listener != null) {
                                ((PolygonActor) listener).pan((int) GeometryUtils.deltaX(touchState.lastPoint, nextPoint), (int) -GeometryUtils.deltaY(touchState.lastPoint, nextPoint));
                            }
                            // Advancing lastPoint keeps later pans incremental.
                            touchState.lastPoint = nextPoint;
                            consumed = true;
                        }
                    } else {
                        if (listener != null) {
                            ((PolygonActor) listener).pan((int) GeometryUtils.deltaX(touchState.lastPoint, nextPoint), (int) -GeometryUtils.deltaY(touchState.lastPoint, nextPoint));
                        }
                        touchState.lastPoint = nextPoint;
                        consumed = true;
                    }
                }
                break;

            case 2:

                // Two fingers

                touchState.multiTouch = true;
                // The zoom focus is the midpoint of the two current points in screen coordinates,
                // e.g. (100,200) and (300,400) give (200,300).
                Vector2 center = null;
                double distance = currentDistance();
                if (touchState.pointerIds.size() == 2) {
                    Vector2 p1 = touchState.currentPoints.get(touchState.pointerIds.get(0));
                    Vector2 p2 = touchState.currentPoints.get(touchState.pointerIds.get(1));
                    center = new Vector2((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
                }
                if (!touchState.pinching) {
                    // The zoom amount is old minus new distance, so fingers spreading from 200 to
                    // 260 give -60. Pinching starts once the change exceeds pinch slop, then every
                    // move zooms by the change since the previous event.
                    if (Math.abs(touchState.lastDistance - distance) > pinchSlopPx) {
                        touchState.pinching = true;
                        if (listener != null) {
                            ((PolygonActor) listener).zoom((int) center.x, (int) center.y, (int) (touchState.lastDistance - distance));
                        }
                        touchState.lastDistance = distance;
                        consumed = true;
                    }
                } else {
                    if (listener != null) {
                        ((PolygonActor) listener).zoom((int) center.x, (int) center.y, (int) (touchState.lastDistance - distance));
                    }
                    touchState.lastDistance = distance;
                    consumed = true;
                }
                break;

            case 3:
                // A third finger only marks the gesture as multi-touch.
                touchState.multiTouch = true;
                break;
            }

            // A started drag cancels the long press, while movement within tap slop leaves it
            // armed.
            if (touchState.longPressArmed && touchState.dragging) {
                touchState.longPressArmed = false;
                longPressTask.cancel();
            }
        }
        return consumed || super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        boolean consumed = false;
        if (touchState.pointerIds.contains(pointer)) {

            // Still armed on release means no drag began and the timer has not fired, so this is a
            // tap at the release position.
            if (touchState.longPressArmed) {
                longPressTask.cancel();
                if (listener != null) {
                    int y = flipY(screenY);
                    PolygonActor polygonActor = (PolygonActor) listener;
                    Vector2 localPoint = polygonActor.screenToPolygon(screenX, y);
                    polygonActor.onPointTapped(polygonActor.model.nearestIndex(localPoint), localPoint);
                }
                consumed = true;
            }
            // END uses this pointer's down point, so it must run before the maps are cleared
            // below.
            if (touchState.dragging) {
                touchState.dragging = false;
                Vector2 downPoint = TouchState.downPoint(touchState, pointer);
                if (listener != null) {
                    ((PolygonActor) listener).handleDrag(PressPhase.END, (int) screenX, flipY(screenY), (int) downPoint.x, flipY((int) downPoint.y));
                }
                consumed = true;
            }
            if (touchState.scrolling) {
                touchState.scrolling = false;
                consumed = true;
            }
            if (touchState.pinching) {
                touchState.pinching = false;
                consumed = true;
            }
            // Integer.valueOf makes this remove by value; remove with an int would remove by list
            // position.
            touchState.pointerIds.remove(Integer.valueOf(pointer));
            touchState.downPoints.remove(pointer);
            touchState.currentPoints.remove(pointer);
            // With fewer than two pointers the pan and pinch baselines are dropped; a new single
            // touch sets lastPoint again.
            if (touchState.pointerIds.size() < 2) {
                touchState.lastPoint = null;
                touchState.lastDistance = 0;
            }
            // The selection and the multi-touch flag are cleared only when the last pointer lifts.
            if (listener != null && touchState.pointerIds.isEmpty()) {
                touchState.multiTouch = false;
                flipY(screenY);
                ((PolygonActor) listener).selectedIndex = -1;
            }
        }
        return consumed || super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Converts y-down screen coordinates to y-up using the screen metrics height, e.g. height 1920
     * and y 100 give 1820.
     */
    public final int flipY(int actual) {
        return (int) Closeables.getScreenMetrics().getHeight() - actual;
    }

    public enum PressPhase {
        START, MIDDLE, END
    }

    public static class TouchState {

        public boolean dragging;

        public boolean multiTouch;

        public boolean scrolling;
        public Vector2 lastPoint;

        public boolean pinching;
        public double lastDistance;

        public boolean longPressArmed;

        /**
         * Both maps are keyed by pointer id and hold up to three entries, matching the pointer
         * limit in touchDown.
         */
        public final Map<Integer, Vector2> downPoints = new HashMap<>(2);
        public final Map<Integer, Vector2> currentPoints = new HashMap<>(2);
        public final List<Integer> pointerIds = new ArrayList<>();

        /**
         * Clears every pointer and flag but does not touch the long-press timer.
         */
        public static void reset(TouchState state) {
            state.pointerIds.clear();
            state.downPoints.clear();
            state.currentPoints.clear();
            state.dragging = false;
            state.multiTouch = false;
            state.scrolling = false;
            state.lastPoint = null;
            state.pinching = false;
            state.lastDistance = 0;
            state.longPressArmed = false;
        }

        public static Vector2 downPoint(TouchState state, int id) {
            return state.downPoints.get(id);
        }

        public static Vector2 currentPoint(TouchState state, int id) {
            return state.currentPoints.get(id);
        }
    }

    // Receiver of the gestures; it is handled as a PolygonActor.
    public static interface StrokeListener {
    }

    /**
     * An inner class, so it reads the controller's touchState and listener directly.
     */
    public class LongPressTask extends Timer.Task {

        /**
         * Timer delays are in seconds.
         */
        private static final float LONG_PRESS_DELAY = .8f;

        public int pointer;

        LongPressTask() {
        }

        @Override
        public void run() {
            // Disarming first means the later touchUp does not also report a tap.
            touchState.longPressArmed = false;
            Vector2 downPoint = TouchState.downPoint(touchState, pointer);
            // Nothing is reported if the pointer is no longer tracked; otherwise the original down
            // position is flipped and mapped into polygon coordinates.
            if (listener != null && downPoint != null) {
                int x = (int) downPoint.x;
                int y = flipY((int) downPoint.y);
                PolygonActor polygonActor = (PolygonActor) listener;
                Vector2 localPoint = polygonActor.screenToPolygon(x, y);
                polygonActor.onPointLongPressed(polygonActor.model.nearestIndex(localPoint), localPoint);
            }
        }

    }

}

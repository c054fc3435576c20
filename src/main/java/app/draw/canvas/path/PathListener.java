/*
 * Every method has an empty or forwarding default, so an implementer overrides only the hooks it
 * needs. setSegments and setPoints are the entry points a path owner calls, and each forwards its
 * argument unchanged to its on-hook.
 */
package app.draw.canvas.path;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * Told of the drawn path: its history of drawing actions and the polygon it makes. The canvas
 * stage keeps the path and hands it on to its own listener (the editor screen) through
 * setSegments / setPoints, which reach the listener's onHistoryChanged / onPolygonChanged.
 */
public interface PathListener {

    /** One step of the drawing history. */
    interface DrawingAction {
    }

    /** The drawing history changed; segments are all its actions, oldest first. */
    default void onHistoryChanged(DrawingAction... segments) {
    }

    /** The polygon of the path changed. */
    default void onPolygonChanged(List<Vector2> points) {
    }

    /** Gives the listener the drawing actions of the path. */
    default void setSegments(DrawingAction... actions) {
        // An override of setSegments that does not call this default cuts onHistoryChanged off.
        onHistoryChanged(actions);
    }

    /** Gives the listener the points of the path's polygon. */
    default void setPoints(List<Vector2> points) {
        onPolygonChanged(points);
    }
}

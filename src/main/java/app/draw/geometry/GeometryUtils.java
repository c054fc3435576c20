/*
 * Gives the Euclidean distance and the signed deltas between two points; the deltas are to minus
 * from, so a move to the right gives a positive deltaX.
 */
package app.draw.geometry;

import com.badlogic.gdx.math.Vector2;

/**
 * Distances between two screen points of the drawing canvas.
 */
public final class GeometryUtils {
    private GeometryUtils() {
    }

    public static float distance(Vector2 from, Vector2 to) {
        return from.dst(to);
    }

    public static float deltaX(Vector2 from, Vector2 to) {
        return to.x - from.x;
    }

    public static float deltaY(Vector2 from, Vector2 to) {
        return to.y - from.y;
    }
}

/*
 * Holds the point list that PathController edits in place. Every change of points or scale should
 * be followed by update, which recomputes touchRadius and calls the listener's updateTriangles.
 * nearestIndex then uses that radius to pick the touched point. zoom has no setter: assign it,
 * then call update.
 */
package app.draw.canvas.path;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of the drawn polygon, in source pixels, and the distance within which a touch takes
 * a point; it follows the scale of the source to the actor and the zoom of the camera.
 */
public class PathModel {

    /** Touch distance to a point, in actor units at zoom 1. */
    public static final float TOUCH_RADIUS = 30f;

    public final Listener listener;
    public final List<Vector2> points = new ArrayList<>();
    public float scale = 1f;
    public float zoom = 1f;
    public float touchRadius = TOUCH_RADIUS;

    public PathModel(Listener listener) {
        this.listener = listener;
    }

    public List<Vector2> points() {
        return points;
    }

    public void setPoints(List<Vector2> newPoints) {
        points.clear();
        // The same Vector2 objects are kept, so later changes to them move the model's points.
        points.addAll(newPoints);
        update();
    }

    public Vector2 pointAt(int index) {
        return points.get(index);
    }

    public void setScale(float scale) {
        this.scale = scale;
        update();
    }

    /** Takes the new scale and zoom into account and tells the listener. */
    public void update() {
        // With scale 2 and zoom 0.5 the radius stays 30; with scale 2 and zoom 2 it becomes 120.
        touchRadius = TOUCH_RADIUS * scale * zoom;
        if (listener != null) {
            listener.updateTriangles();
        }
    }

    /** Index of the point nearest to the position within the touch distance, or -1. */
    public int nearestIndex(Vector2 position) {
        int nearest = -1;
        // Squared distances avoid a square root, and starting at the squared radius means nothing
        // farther than touchRadius can be chosen.
        float best = touchRadius * touchRadius;
        for (int i = 0; i < points.size(); i++) {
            float d = points.get(i).dst2(position);
            // Because of <=, a later point at equal distance wins. With no points, or none in
            // range, the result is -1.
            if (d <= best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }

    /** Told when the points change. */
    public interface Listener {
        void updateTriangles();
    }
}

/*
 * Builds the path text point by point in a StringBuilder, using the float's default string form.
 */
package app.editor.path;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * Writes points as the path data that gltf.converter.path.PathParser reads back.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** The points from index start on: a move to the first, then a line to each next one. */
    public static String fromIndex(List<Vector2> points, int start) {
        StringBuilder path = new StringBuilder();
        for (int i = start; i < points.size(); i++) {
            Vector2 point = points.get(i);
            // Points (1,2) and (3,4) from start 0 give "M 1.0 2.0 L 3.0 4.0"; a start at or past
            // the end gives an empty string.
            path.append(i == start ? "M " : " L ").append(point.x).append(' ').append(point.y);
        }
        return path.toString();
    }
}

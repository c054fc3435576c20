/*
 * Holds final references to the validated lines: the points, read two by two as start and end, and
 * their path text.
 */
package app.editor.line;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * The lines validated in the line editor: their points, in start/end pairs, and the same points
 * written as path data.
 */
public class LineEditorResult {
    public final List<Vector2> points;
    public final String path;

    public LineEditorResult(List<Vector2> points, String path) {
        this.points = points;
        this.path = path;
    }
}

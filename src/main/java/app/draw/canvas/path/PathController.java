package app.draw.canvas.path;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.draw.canvas.path.edit.PointDrag;
import app.draw.canvas.path.edit.PointEdit;

/**
 * Applies the edits made on the path's points and keeps the history of finished drags, which it
 * hands with the polygon to its listener (the canvas stage).
 */
public class PathController {

    public final PathModel model;
    public final List<PathListener.DrawingAction> history = new ArrayList<>();
    public PathListener listener;
    /** Edit applied but not yet told to the listener. */
    public PathListener.DrawingAction pending;

    public PathController(PathModel model) {
        this.model = model;
    }

    /**
     * Moves the point of the edit; with notify set the listener hears of it at once, otherwise it
     * waits for the end of the drag.
     */
    public void record(PointEdit edit, boolean notify) {
        if (edit.index < 0 || edit.index >= model.points.size()) {
            return;
        }
        model.points.get(edit.index).set(edit.x, edit.y);
        model.update();
        pending = edit;
        if (notify) {
            refresh();
        }
    }

    /** A finished drag joins the history. */
    public void finishDrag(PointDrag drag) {
        history.add(drag);
        pending = null;
        refresh();
    }

    /** Gives the listener the history and the polygon. */
    public void refresh() {
        if (listener == null) {
            return;
        }
        listener.setSegments(history.toArray(new PathListener.DrawingAction[0]));
        List<Vector2> copy = new ArrayList<>(model.points.size());
        for (Vector2 point : model.points) {
            copy.add(point.cpy());
        }
        listener.setPoints(copy);
    }

    /**
     * Points of a polygon written as its coordinates in order, x then y of each point, whatever
     * separates the numbers.
     */
    public static List<Vector2> parse(String code) {
        final List<Vector2> points = new ArrayList<>();
        final Matcher matcher = NUMBER.matcher(code);
        final List<Float> values = new ArrayList<>();
        while (matcher.find()) {
            values.add(Float.parseFloat(matcher.group()));
        }
        for (int i = 0; i + 1 < values.size(); i += 2) {
            points.add(new Vector2(values.get(i), values.get(i + 1)));
        }
        return points;
    }

    public static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");

    public void dispose() {
        history.clear();
        pending = null;
        listener = null;
    }
}

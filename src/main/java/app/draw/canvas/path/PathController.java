/*
 * Keeps the PathModel's points in step with point edits. record moves a point and remembers where
 * the edit began; finishDrag closes the edit and pushes its PointDrag onto history. undo, redo and
 * cancelDrawing move points back or forth using the stored start and end coordinates. history and
 * undone are stacks whose top is the last element, and any new drag empties undone. Every change
 * ends in refresh, which hands the listener the history and a copy of the points.
 */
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
    /**
     * finishDrag adds only PointDrag objects, and the casts in undo and redo expect exactly that.
     */
    public final List<PathListener.DrawingAction> history = new ArrayList<>();
    public PathListener listener;
    /** Edit applied but not yet told to the listener. */
    public PathListener.DrawingAction pending;
    /** Where the point of the edit in progress was before it. */
    public PointDrag pendingStart;
    /** Drags taken back, the last one first to be made again. */
    public final List<PathListener.DrawingAction> undone = new ArrayList<>();
    /** Index of the last point edited, or -1. */
    public int selectedIndex = -1;

    public PathController(PathModel model) {
        this.model = model;
    }

    /**
     * Moves the point of the edit; with notify set the listener hears of it at once, otherwise it
     * waits for the end of the drag.
     */
    public void record(PointEdit edit, boolean notify) {
        // An index out of range is ignored, so an edit aimed at a deleted point changes nothing.
        if (edit.index < 0 || edit.index >= model.points.size()) {
            return;
        }
        // The start is stored only while no edit is pending, so cancelDrawing returns the point to
        // where the whole drag began, not to the previous step.
        if (pending == null) {
            Vector2 start = model.points.get(edit.index);
            // The coordinates are truncated to ints: a point at 12.7 is stored as 12.
            pendingStart = new PointDrag(edit.index, (int) start.x, (int) start.y);
        }
        selectedIndex = edit.index;
        model.points.get(edit.index).set(edit.x, edit.y);
        // After every move this recomputes the touch radius and tells the model's listener.
        model.update();
        pending = edit;
        if (notify) {
            refresh();
        }
    }

    /** A finished drag joins the history. */
    public void finishDrag(PointDrag drag) {
        history.add(drag);
        // A new drag empties the redo stack, so calling redo right after it does nothing.
        undone.clear();
        pending = null;
        pendingStart = null;
        refresh();
    }

    public boolean canUndo() {
        return !history.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    /** The last drag is taken back: its point returns to where the drag started. */
    public void undo() {
        if (!canUndo()) {
            return;
        }
        PointDrag drag = (PointDrag) history.remove(history.size() - 1);
        movePoint(drag.index, drag.startX, drag.startY);
        undone.add(drag);
        refresh();
    }

    /** The last drag taken back is made again. */
    public void redo() {
        if (!canRedo()) {
            return;
        }
        PointDrag drag = (PointDrag) undone.remove(undone.size() - 1);
        // endX and endY equal the start unless the code that finished the drag set them; left
        // unset, redo leaves the point where undo put it.
        movePoint(drag.index, drag.endX, drag.endY);
        history.add(drag);
        refresh();
    }

    /** The edit in progress is dropped: its point goes back to where it was. */
    public void cancelDrawing() {
        if (pendingStart != null) {
            movePoint(pendingStart.index, pendingStart.startX, pendingStart.startY);
        }
        pending = null;
        pendingStart = null;
        refresh();
    }

    /** The last point edited leaves the polygon; the history of drags no longer applies. */
    public void deleteSelected() {
        if (selectedIndex < 0 || selectedIndex >= model.points.size()) {
            return;
        }
        // The later points shift down one index, so the indexed drags no longer match and both
        // stacks are cleared.
        model.points.remove(selectedIndex);
        selectedIndex = -1;
        history.clear();
        undone.clear();
        pending = null;
        pendingStart = null;
        model.update();
        refresh();
    }

    public void movePoint(int index, int x, int y) {
        if (index >= 0 && index < model.points.size()) {
            model.points.get(index).set(x, y);
            model.update();
        }
    }

    /** Gives the listener the history and the polygon. */
    public void refresh() {
        if (listener == null) {
            return;
        }
        // The listener gets a fresh array, so changing it cannot alter history.
        listener.setSegments(history.toArray(new PathListener.DrawingAction[0]));
        List<Vector2> copy = new ArrayList<>(model.points.size());
        for (Vector2 point : model.points) {
            // Each point is copied, so the listener cannot move the model's points.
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
        // The numbers are paired in order and an odd count drops the last one: "10,20 30 40 5"
        // gives (10,20) and (30,40).
        for (int i = 0; i + 1 < values.size(); i += 2) {
            points.add(new Vector2(values.get(i), values.get(i + 1)));
        }
        return points;
    }

    /**
     * The pattern matches an optional minus, digits, an optional fraction and an optional
     * exponent. A leading plus is skipped, and ".5" is read as 5.
     */
    public static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");

    public void dispose() {
        // The model's points are left as they are; only the controller state and the listener are
        // released.
        history.clear();
        undone.clear();
        pending = null;
        pendingStart = null;
        listener = null;
    }
}

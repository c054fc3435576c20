/*
 * Carries one point move to PathController.record, which sets the point at index to x and y.
 */
package app.draw.canvas.path.edit;

import app.draw.canvas.path.PathListener;

/**
 * A point of the path set to a new position (in source pixels).
 */
public class PointEdit implements PathListener.DrawingAction {

    public final int index;
    public final int x;
    public final int y;

    public PointEdit(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }
}

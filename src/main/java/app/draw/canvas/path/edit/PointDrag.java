/*
 * Records one dragged point for PathController's history. The index and start are fixed, while the
 * end begins equal to the start and is later set by the code finishing the drag, for redo to use.
 */
package app.draw.canvas.path.edit;

import app.draw.canvas.path.PathListener;

/**
 * A point of the path dragged from its start position to its end position (in source pixels).
 */
public class PointDrag implements PathListener.DrawingAction {

    public final int index;
    public final int startX;
    public final int startY;
    public int endX;
    public int endY;

    public PointDrag(int index, int startX, int startY) {
        this.index = index;
        this.startX = startX;
        this.startY = startY;
        this.endX = startX;
        this.endY = startY;
    }
}

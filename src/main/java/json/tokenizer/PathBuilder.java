/*
 * Records polylines as lists of 2D points. beginPath starts a new point list and resets the cursor
 * to the origin. Each line call appends an absolute or cursor-relative point and moves the cursor
 * onto it, and endPath appends the finished list to paths. beginPath has to come first, because
 * currentPath stays null until it runs.
 */
package json.tokenizer;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec2.Vector22;

public class PathBuilder extends PathBase {

    public final InnerArray<InnerArray<Vector22>> paths = new InnerArray<>(16);
    public final Vector22 cursor = new Vector22();
    public InnerArray<Vector22> currentPath;

    @Override
    public void lineTo(float x, float y) {
        addPoint(x, y);
    }

    @Override
    public void lineBy(float x, float y) {
        addRelativePoint(x, y);
    }

    @Override
    public void addPoint(float x, float y) {
        Vector22 point = new Vector22(x, y);
        currentPath.add(point);
        cursor.set(point);
    }

    @Override
    public void addRelativePoint(float x, float y) {
        // The offset is added to the cursor; with the cursor at (2,3), lineBy(1,-1) appends (3,2).
        Vector22 point = new Vector22(x, y);
        Vector22 cursor = this.cursor;
        point.x += cursor.x;
        point.y += cursor.y;
        currentPath.add(point);
        this.cursor.set(point);
    }

    @Override
    public void endPath() {
        // The list itself is stored, so endPath should follow each beginPath once, or the same
        // list can end up in paths twice.
        paths.add(currentPath);
    }

    @Override
    public void beginPath() {
        currentPath = new InnerArray<>(16);
        cursor.setAll(0);
    }

    @Override
    public void lineToX(float x) {
        addPoint(x, cursor.y);
    }

    @Override
    public void lineByX(float x) {
        addRelativePoint(x, 0);
    }

    @Override
    public void closePath() {
        // A fresh copy of the first point is appended, so the first and last entries are separate
        // objects with equal coordinates.
        Vector22 cur = currentPath.get(0);
        Vector22 point = new Vector22(cur.x, cur.y);
        currentPath.add(point);
        cursor.set(point);
    }

    @Override
    public void lineByY(float y) {
        addRelativePoint(0, y);
    }

    @Override
    public void lineToY(float y) {
        addPoint(cursor.x, y);
    }
}

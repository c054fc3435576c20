package app.scan.corners.support;

import app.ar.geometry.Point3;

import java.util.Comparator;

/**
 * Orders points by angle around center, with points left of it (x below center.x) before those to
 * the right.
 */
public class PointAngleComparator implements Comparator {

    public Point3 center;
    public PointAngleComparator(Point3 center)
    {
        this.center = center;
    }
    @Override
    public int compare(Object o1, Object o2) {
        Point3 p1 = (Point3)o1;
        Point3 p2 = (Point3)o2;

        // Points at or right of the center sort after those left of it, whatever their y.
        if (p1.x  - this.center.x >= 0 && p2.x - this.center.x < 0)
            return 1;
        if (p1.x -  this.center.x < 0 && p2.x -  this.center.x >= 0)
            return -1;
        if (p1.x  -  this.center.x == 0 && p2.x -  this.center.x == 0) {
            // On the vertical line through the center the comparison never returns 0, even for
            // equal points.
            if (p1.y -  this.center.y >= 0 || p2.y -  this.center.y >= 0)
                return p1.y > p2.y ? 1 : -1;
            return p2.y > p1.y ? 1 : -1;
        }

        // compute the cross product of vectors (center -> p1) x (center -> p2)
        int det = (int)((p1.x -  this.center.x) * (p2.y -  this.center.y) - (p2.x -  this.center.x) * (p1.y -  this.center.y));
        if (det < 0)
            return 1;
        if (det > 0)
            return -1;

        // points p1 and p2 are on the same line from the center
        // check which point is closer to the center
        int d1 = (int)((p1.x -  this.center.x) * (p1.x -  this.center.x) + (p1.y -  this.center.y) * (p1.y -  this.center.y));
        int d2 = (int)((p2.x -  this.center.x) * (p2.x -  this.center.x) + (p2.y -  this.center.y) * (p2.y -  this.center.y));
        // Along the same ray, the point farther from center sorts after the nearer one; equal
        // distances return -1 both ways, which breaks comparator symmetry.
        return d1 > d2 ? 1 : -1;
    }
}

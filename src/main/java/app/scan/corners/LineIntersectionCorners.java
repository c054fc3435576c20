package app.scan.corners;

import app.ar.blanksheet.BlanksheetAR;
import app.ar.geometry.Point3;
import e1.f.m.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Intersects every pair of detected lines and succeeds only if exactly four distinct in-image
 * intersections remain.
 */
public class LineIntersectionCorners extends CornerDetector {

    @Override
    public boolean detectCorners(l src, Point3[] outCorners) {
        e1.f.m.a src_gray = e1.c.a.a.convert(src.clone(), (e1.f.m.a) null);

        // The angle step 0.017453292519943295 is one degree in radians.
        List foundLines = e1.d.b.a.b.d_2.houghPolar(new e1.d.b.a.b.c(2, 30, 2.0, 0.017453292519943295, 25.0F, 4),
                e1.f.m.a.class, e1.f.m.a.class).detect(src_gray);

        if (BlanksheetAR.getInstance().debug) {
            BlanksheetAR.getInstance().dispatch("lines", src, foundLines);
        }

        List<Point3> intersectPoints = new ArrayList<Point3>();

        //To find the intersections between lines
        for (int l1 = 0; l1 < foundLines.size(); l1++) {
            if (cancelled) return false;

            g1.d.l.b line1 = (g1.d.l.b) foundLines.get(l1);
            for(int l2 = l1 + 1; l2 < foundLines.size(); l2++)
            {

                if (cancelled) return false;

                g1.d.l.b line2 = (g1.d.l.b) foundLines.get(l2);

                //////////////////////////////////////////////////////////////////////////////
                /////////////// Find intersection points between given two lines //////////
                ////////////////////////////////////////////////////////////////////////////
                g1.d.n.a pt1 = new g1.d.n.a(line1.a_4.x, line1.a_4.y);
                // Each line is a point a_4 plus direction b, so the second point lies one
                // direction step along it.
                g1.d.n.a pt2 = new g1.d.n.a(line1.a_4.x + line1.b.x, line1.a_4.y + line1.b.y);
                g1.d.n.a pt3 = new g1.d.n.a(line2.a_4.x, line2.a_4.y);
                g1.d.n.a pt4 = new g1.d.n.a(line2.a_4.x + line2.b.x, line2.a_4.y + line2.b.y);
                g1.d.n.a intersectPoint = findIntersectionPoint3(pt1,pt2,pt3,pt4);
                // Points exactly on the right or bottom edge are kept, since the checks use
                // greater-than.
                boolean condition2 = intersectPoint.x < 0 || intersectPoint.x > src.getWidth() || intersectPoint.y < 0 || intersectPoint.y > src.getHeight();
                if (!condition2) {
                    intersectPoints.add(new Point3(intersectPoint.x, intersectPoint.y));
                }

            }
        }

        // For every close pair the later point is queued, so of a cluster only its first point
        // survives.
        List<Point3> pointsAddedToFilter = new ArrayList<Point3>();
        //////////////////////////////////////////////////////////////////////////////
        /////////////// Filter out near points to avoid duplicate points //////////
        ////////////////////////////////////////////////////////////////////////////
        for (int p1 = 0; p1 < intersectPoints.size(); p1++) {

            if (cancelled) return false;

            Point3 pointA = intersectPoints.get(p1);
            for (int p2 = p1 + 1; p2 < intersectPoints.size(); p2++)
            {

                if (cancelled) return false;

                Point3 pointB = intersectPoints.get(p2);
                // The threshold is in pixels; points under 10 apart count as one corner.
                double nearDistanceThreshold = 10;
                if(pointA.distanceTo(pointB) < nearDistanceThreshold)
                {
                    pointsAddedToFilter.add(pointB);
                }
            }
        }


        for(Point3 pointTOFilter : pointsAddedToFilter)
        {
            // remove drops the first matching element, by equals or by identity depending on
            // Point3.
            intersectPoints.remove(pointTOFilter);
        }


        if(intersectPoints.size() == 4){
            for(int i = 0; i < 4; i++){
                // Output order follows the line pair order, not any winding around the shape.
                outCorners[i] = intersectPoints.get(i);
            }
            return true;
        }
        return false;
    }

    // Intersection of the infinite lines through (pt1, pt2) and (pt3, pt4)
    private static g1.d.n.a findIntersectionPoint3(g1.d.n.a pt1, g1.d.n.a pt2, g1.d.n.a pt3, g1.d.n.a pt4) {
        g1.d.n.a p1 = new g1.d.n.a();
        g1.d.n.a p2 = new g1.d.n.a();
        p1.set(pt1);
        p2.set(pt2);
        g1.d.n.a p3 = new g1.d.n.a();
        g1.d.n.a p4 = new g1.d.n.a();
        p3.set(pt3);
        p4.set(pt4);

        // det1 and det2 are the 2x2 determinants of each point pair, as in the usual two-line
        // intersection formula.
        float det1 = p1.x * p2.y - p1.y * p2.x;
        float dx2 = p3.x - p4.x;
        float det2 = p3.x * p4.y - p4.x * p3.y;
        float dx1 = p1.x - p2.x;
        float dy2 = p3.y - p4.y;
        float dy1 = p1.y - p2.y;
        float denominator = dx1 * dy2 - dx2 * dy1;
        return new g1.d.n.a((dx2 * det1 - dx1 * det2) / denominator, (dy2 * det1 - dy1 * det2) / denominator);
    }
}

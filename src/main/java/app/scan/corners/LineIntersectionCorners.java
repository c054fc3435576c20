/*
 * Finds four corners as the crossing points of straight lines in the image. A polar Hough
 * transform on a float copy yields parametric lines, each pair is intersected with
 * findIntersectionPoint, and crossings outside the image are dropped. Crossings within 10 pixels
 * of an earlier one are removed, and the result counts only if exactly four points remain, copied
 * into outCorners in the order found. The cancelled flag is polled in both pairwise loops.
 */
package app.scan.corners;

import app.ar.blanksheet.BlanksheetAR;
import app.ar.geometry.Point3;
import boofcv.abst.feature.detect.line.DetectLineHoughPolar;
import boofcv.core.image.ConvertImage;
import boofcv.factory.feature.detect.line.ConfigHoughPolar;
import boofcv.factory.feature.detect.line.FactoryDetectLineAlgs;
import boofcv.struct.image.GrayF32;
import boofcv.struct.image.GrayU8;
import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Point2D_F32;

import java.util.ArrayList;
import java.util.List;

public class LineIntersectionCorners extends CornerDetector {

    @Override
    public boolean detectCorners(GrayU8 src, Point3[] outCorners) {
        GrayF32 src_gray = ConvertImage.convert(src.clone(), (GrayF32) null);

        // The angle resolution argument is one degree in radians (pi / 180); the raw List holds
        // LineParametric2D_F32 values, cast when read.
        List foundLines = FactoryDetectLineAlgs.houghPolar(new ConfigHoughPolar(2, 30, 2.0, 0.017453292519943295, 25.0F, 4),
                GrayF32.class, GrayF32.class).detect(src_gray);

        // When the shared BlanksheetAR instance has debug set, the source image and detected lines
        // are dispatched under the name "lines" before any intersection work.
        if (BlanksheetAR.getInstance().debug) {
            BlanksheetAR.getInstance().dispatch("lines", src, foundLines);
        }

        List<Point3> intersectPoints = new ArrayList<Point3>();

        //To find the intersections between lines
        for (int l1 = 0; l1 < foundLines.size(); l1++) {
            if (cancelled) return false;

            LineParametric2D_F32 line1 = (LineParametric2D_F32) foundLines.get(l1);
            for(int l2 = l1 + 1; l2 < foundLines.size(); l2++)
            {

                if (cancelled) return false;

                LineParametric2D_F32 line2 = (LineParametric2D_F32) foundLines.get(l2);

                //////////////////////////////////////////////////////////////////////////////
                /////////////// Find intersection points between given two lines //////////
                ////////////////////////////////////////////////////////////////////////////
                Point2D_F32 pt1 = new Point2D_F32(line1.p.x, line1.p.y);
                // A second point one direction vector along each line turns the parametric form
                // into the two-point form findIntersectionPoint expects.
                Point2D_F32 pt2 = new Point2D_F32(line1.p.x + line1.slope.x, line1.p.y + line1.slope.y);
                Point2D_F32 pt3 = new Point2D_F32(line2.p.x, line2.p.y);
                Point2D_F32 pt4 = new Point2D_F32(line2.p.x + line2.slope.x, line2.p.y + line2.slope.y);
                Point2D_F32 intersectPoint = findIntersectionPoint(pt1,pt2,pt3,pt4);
                // Bounds are inclusive, so a crossing exactly at x equal to the width is still
                // kept.
                boolean condition2 = intersectPoint.x < 0 || intersectPoint.x > src.getWidth() || intersectPoint.y < 0 || intersectPoint.y > src.getHeight();
                if (!condition2) {
                    intersectPoints.add(new Point3(intersectPoint.x, intersectPoint.y));
                }

            }
        }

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
                double nearDistanceThreshold = 10;
                if(pointA.distanceTo(pointB) < nearDistanceThreshold)
                {
                    // The later point of each close pair is queued, so the first of a cluster
                    // survives; for (100,100), (105,102) and (300,100) the second lies about 5.4
                    // from the first and is dropped.
                    pointsAddedToFilter.add(pointB);
                }
            }
        }


        for(Point3 pointTOFilter : pointsAddedToFilter)
        {
            intersectPoints.remove(pointTOFilter);
        }


        // Any other count returns false and leaves outCorners untouched; on success the slots are
        // replaced with the list's own objects.
        if(intersectPoints.size() == 4){
            for(int i = 0; i < 4; i++){
                outCorners[i] = intersectPoints.get(i);
            }
            return true;
        }
        return false;
    }

    // Intersection of the infinite lines through (pt1, pt2) and (pt3, pt4)
    private static Point2D_F32 findIntersectionPoint(Point2D_F32 pt1, Point2D_F32 pt2, Point2D_F32 pt3, Point2D_F32 pt4) {
        Point2D_F32 p1 = new Point2D_F32();
        Point2D_F32 p2 = new Point2D_F32();
        p1.set(pt1);
        p2.set(pt2);
        Point2D_F32 p3 = new Point2D_F32();
        Point2D_F32 p4 = new Point2D_F32();
        p3.set(pt3);
        p4.set(pt4);

        // det1 and det2 are the cross products of each line's two points. For (0,0)-(1,1) and
        // (0,2)-(1,1), det1 is 0, det2 is -2, the denominator is -2 and the result is (1,1).
        float det1 = p1.x * p2.y - p1.y * p2.x;
        float dx2 = p3.x - p4.x;
        float det2 = p3.x * p4.y - p4.x * p3.y;
        float dx1 = p1.x - p2.x;
        float dy2 = p3.y - p4.y;
        float dy1 = p1.y - p2.y;
        float denominator = dx1 * dy2 - dx2 * dy1;
        return new Point2D_F32((dx2 * det1 - dx1 * det2) / denominator, (dy2 * det1 - dy1 * det2) / denominator);
    }
}

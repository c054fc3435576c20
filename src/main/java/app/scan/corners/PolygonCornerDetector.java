/*
 * Finds four corners as the vertices of a quadrilateral outline. The image is binarised at its
 * Otsu threshold, BoofCV's polygon detector searches it for shapes with exactly four sides, and
 * the last polygon found supplies the corners.
 */
package app.scan.corners;

import app.ar.geometry.Point3;
import boofcv.alg.filter.binary.GThresholdImageOps;
import boofcv.alg.filter.binary.ThresholdImageOps;
import boofcv.alg.shapes.polygon.BinaryPolygonDetector;
import boofcv.factory.shape.ConfigPolygonDetector;
import boofcv.factory.shape.FactoryShapeDetector;
import boofcv.struct.image.GrayU8;
import georegression.struct.GeoTuple2D_F64;
import georegression.struct.point.Point2D_F64;
import georegression.struct.shapes.Polygon2D_F64;
import org.ddogleg.struct.FastQueue;

public class PolygonCornerDetector extends CornerDetector {

    @Override
    public boolean detectCorners(GrayU8 src, Point3[] outCorners) {
        int bestOtsu = GThresholdImageOps.computeOtsu(src, 0, 255);
        int width = src.getWidth();
        int height = src.getHeight();

        GrayU8 img = new GrayU8(width, height);

        // With down set to true, darker pixels become the foreground of the binary image.
        ThresholdImageOps.threshold(src, img, bestOtsu, true);

        BinaryPolygonDetector<GrayU8> detector = FactoryShapeDetector.polygon(
            new ConfigPolygonDetector(4, 4), GrayU8.class
        );
        detector.process(src, img);
        FastQueue<Polygon2D_F64> foundPolygons = detector.getFoundPolygons();

        if (foundPolygons.size > 0) {

            // Cancellation is checked only once, after detection has already run.
            if (cancelled) return false;

            // removeTail takes the last entry of the queue; its first four vertexes fill
            // outCorners as new Point3 objects.
            Polygon2D_F64 longestPolygon = foundPolygons.removeTail();

            int maxCorner = 4;

            Point2D_F64[] cornerPoints = longestPolygon.vertexes.data;

            for (int i = 0; i < maxCorner; i++) {
                GeoTuple2D_F64 cornerPoint = cornerPoints[i];
                outCorners[i] = new Point3((float) cornerPoint.x, (float) cornerPoint.y);


            }

            return true;
        }
        return false;
    }

}

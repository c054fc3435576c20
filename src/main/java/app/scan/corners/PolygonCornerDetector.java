package app.scan.corners;

import app.ar.geometry.Point3;
import e1.b.d.a.f;
import e1.d.f.e;
import e1.f.m.l;

public class PolygonCornerDetector extends CornerDetector {

    @Override
    public boolean detectCorners(l src, Point3[] outCorners) {
        // The Otsu threshold over 0 to 255 splits the image into foreground and background.
        int bestOtsu = e1.b.d.a.d_2.computeOtsu(src, 0, 255);
        int width = src.getWidth();
        int height = src.getHeight();

        l img = new l(width, height);

        // The last argument inverts the binary image so the darker side becomes the foreground.
        f.threshold(src, img, bestOtsu, true);

        e1.b.h.d.a detector = e.polygon(
            new e1.d.f.b(4, 4), l.class
        );
        detector.process(src, img);
        k1.b.f.a foundPolygons = detector.getFoundPolygons();

        if (foundPolygons.size > 0) {

            if (cancelled) return false;

            // The tail of the found list is taken as the chosen polygon.
            g1.d.p.c longestPolygon = (g1.d.p.c) foundPolygons.removeTail();

            int maxCorner = 4;

            g1.d.n.b[] cornerPoints = longestPolygon.a_4.data;

            // Exactly four vertices are copied, matching the four-sided bound above.
            for (int i = 0; i < maxCorner; i++) {
                g1.d.b cornerPoint = cornerPoints[i];
                outCorners[i] = new Point3((float) cornerPoint.x, (float) cornerPoint.y);


            }

            return true;
        }
        return false;
    }

}

/*
 * Checks that PolygonCornerDetector.detectCorners fills a four-slot Point3 array with the corners
 * of a dark rectangle on a light image and returns true, and that it returns false on a uniform
 * image. Only the extremes of the four corners are compared, so any corner order passes.
 */
package app.scan.corners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ar.geometry.Point3;
import boofcv.struct.image.GrayU8;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The corner strategy of the white-sheet calibration finds the four corners of a quadrilateral.
 */
@RunWith(RobolectricTestRunner.class)
public class PolygonCornerDetectorTest {

    @Test
    public void findsTheFourCornersOfADarkRectangleOnALightImage() {
        GrayU8 image = new GrayU8(200, 160);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                // The rectangle covers pixels 50..149 by 40..119; its edges lie between pixels, at
                // 50 and 150 and at 40 and 120, which the 2-pixel tolerance below allows for.
                boolean inside = x >= 50 && x < 150 && y >= 40 && y < 120;
                // Dark 20 against light 230 gives a strong edge on every side.
                image.set(x, y, inside ? 20 : 230);
            }
        }
        Point3[] corners = new Point3[4];
        assertTrue(new PolygonCornerDetector().detectCorners(image, corners));

        // The max values start at -1 because image coordinates are never negative.
        float minX = Float.MAX_VALUE, maxX = -1, minY = Float.MAX_VALUE, maxY = -1;
        for (Point3 corner : corners) {
            minX = Math.min(minX, corner.x);
            maxX = Math.max(maxX, corner.x);
            minY = Math.min(minY, corner.y);
            maxY = Math.max(maxY, corner.y);
        }
        assertEquals(50, minX, 2);
        assertEquals(150, maxX, 2);
        assertEquals(40, minY, 2);
        assertEquals(120, maxY, 2);
    }

    @Test
    public void uniformImageHasNoCorners() {
        GrayU8 image = new GrayU8(100, 100);
        // 200 cast to a byte is stored as -56, but GrayU8 reads it back unsigned as 200; with no
        // edge anywhere there is no quadrilateral.
        for (int i = 0; i < image.data.length; i++) image.data[i] = (byte) 200;
        assertTrue(!new PolygonCornerDetector().detectCorners(image, new Point3[4]));
    }
}

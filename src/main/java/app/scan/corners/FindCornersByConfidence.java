/*
 * Picks four corner points from a grayscale image in which the sheet shows as white (255) pixels.
 * It copies the source and marks white pixels that touch a non-white 4-neighbour as edge pixels.
 * Each edge pixel is scored by the share of white in a square window, and those scores feed a
 * second level map. Four passes then take the edge pixel with the lowest level, blank a window
 * around it, and write its position into outCorners, while the cancelled flag is polled
 * throughout.
 */
package app.scan.corners;

import app.ar.geometry.Point3;
import app.scan.corners.support.CornerFinder;
import boofcv.struct.image.GrayU8;

public class FindCornersByConfidence extends CornerDetector implements CornerFinder {

    @Override
    public boolean detectCorners(GrayU8 src, Point3[] outCorners) {
        // A null or wrong-length array is rejected with an Error rather than a false return, since
        // the final loop writes exactly indexes 0 to 3.
        if (outCorners == null || outCorners.length != 4) {
            throw new Error("FindCornersByConfidence: corners must be an array of size 4");
        }

        int max = Math.min(src.getHeight(), src.getWidth());
        // Window half-width is a third of the shorter side; for a 300 by 200 image it is 66, so
        // each window spans up to 132 by 132 pixels.
        int AREA_SIZE = max / 3;

        //Load image
        GrayU8 img = new GrayU8(src.getWidth(), src.getHeight());
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.unsafe_set(x, y, src.get(x, y));
            }
        }
        // A separate copy lets edge marking write into corners while img keeps the unchanged
        // values that the neighbour tests and window counts read; border rows and columns keep
        // their copied values because the marking loop skips them.
        GrayU8 corners = img.clone();


        // Keep only white pixels that touch a non-white neighbour
        for (int y = 1; y < img.getHeight() - 1; y++) {
            for (int x = 1; x < img.getWidth() - 1; x++) {

                if (cancelled) return false;

                if (img.get(x, y) == 255 && (img.get(x - 1, y) != 255 || img.get(x, y - 1) != 255 || img.get(x + 1, y) != 255 || img.get(x, y + 1) != 255)) {
                    corners.unsafe_set(x, y, 255);
                } else {
                    corners.unsafe_set(x, y, 0);
                }
            }
        }

        //Calculate confidence
        GrayU8 confidenceImg = new GrayU8(src.getWidth(), src.getHeight());
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {

                if (cancelled) return false;

                if (corners.unsafe_get(x, y) == 255) {
                    int confidence = 0;

                    for (int fy = -AREA_SIZE; fy < AREA_SIZE; fy++) {
                        for (int fx = -AREA_SIZE; fx < AREA_SIZE; fx++) {
                            if (fx + x >= 0 && fx + x < corners.getWidth() && fy + y >= 0 && fy + y < corners.getHeight()) {
                                confidence += img.unsafe_get(x + fx, y + fy) == 255 ? 1 : 0;
                            }
                        }
                    }

                    // The white count is scaled to 0..255 by the window area; with AREA_SIZE 66
                    // and 4356 white pixels, 255 * 4356 / 17689 truncates to 62.
                    confidence = (int) ((255 * confidence) / Math.pow((2 * AREA_SIZE + 1), 2));
                    confidenceImg.unsafe_set(x, y, confidence);
                }
            }
        }

        GrayU8 imgConfLvl = new GrayU8(src.getWidth(), src.getHeight());
        for (int y = 0; y < confidenceImg.getHeight(); y++) {
            for (int x = 0; x < confidenceImg.getWidth(); x++) {

                if (cancelled) return false;

                float confidenceLevel = 0;

                if (corners.unsafe_get(x, y) == 255) {

                    for (int fy = -AREA_SIZE; fy < AREA_SIZE; fy++) {
                        for (int fx = -AREA_SIZE; fx < AREA_SIZE; fx++) {
                            if (fx + x >= 0 && fx + x < corners.getWidth() && fy + y >= 0 && fy + y < corners.getHeight()) {
                                confidenceLevel += confidenceImg.unsafe_get(x, y) / 255f;
                            }
                        }
                    }

                    confidenceLevel = (int) ((255 * confidenceLevel) / Math.pow((2 * AREA_SIZE + 1), 2));
                    imgConfLvl.unsafe_set(x, y, (int) confidenceLevel);
                }
            }
        }


        //Find four points
        for (int i = 0; i < 4; i++) {
            int X = 0;
            int Y = 0;
            float bestConfidence = 99999;

            for (int y = 0; y < confidenceImg.getHeight(); y++) {
                for (int x = 0; x < confidenceImg.getWidth(); x++) {

                    if (cancelled) return false;

                    if (corners.unsafe_get(x, y) == 255) {
                        float confidenceLevel = imgConfLvl.unsafe_get(x, y);
                        // Strict less-than keeps the first minimum in row-major order; if no edge
                        // pixel is left, X and Y stay 0.
                        if (confidenceLevel < bestConfidence) {
                            bestConfidence = confidenceLevel;
                            X = x;
                            Y = y;
                        }
                    }
                }
            }
            //Set the area to be 0
            for (int y = -AREA_SIZE; y < AREA_SIZE; y++) {
                for (int x = -AREA_SIZE; x < AREA_SIZE; x++) {

                    if (cancelled) return false;

                    if ((X + x >= 0 && X + x < corners.getWidth()) && (Y + y >= 0 && Y + y < corners.getHeight())) {
                        corners.unsafe_set(X + x, Y + y, 0);

                    }
                }
            }
            // Existing Point3 objects in outCorners are reused; only null slots get a new one.
            Point3 point = outCorners[i];
            if (point == null) {
                point = new Point3(0f, 0f, 0f);
                outCorners[i] = point;
            }
            point.setXY(X, Y);
        }

        return true;
    }
}

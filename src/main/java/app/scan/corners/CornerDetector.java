package app.scan.corners;

import app.ar.geometry.Point3;
import boofcv.struct.image.GrayU8;

/**
 * Base for detectors that write four corner points into a caller-supplied array of size 4.
 */
public abstract class CornerDetector {
    // Set to true to abort a running detection
    public boolean cancelled = false;

    public abstract boolean detectCorners(GrayU8 src, Point3[] outCorners);
}

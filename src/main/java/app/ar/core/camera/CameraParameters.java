/*
 * Groups the four camera measurements, each a Point3 that starts at zero and is filled in place;
 * the final fields cannot be swapped for new objects, only have their values changed.
 */
package app.ar.core.camera;

import app.ar.geometry.Point3;

/**
 * The camera the white sheet is seen through: size of the analysed image, focal length in pixels
 * at the reference resolution (sensorSize), that reference resolution, and the focal length.
 */
public class CameraParameters {

    public final Point3 imageSize = new Point3(0, 0, 0);
    public final Point3 sensorSize = new Point3(0, 0, 0);
    public final Point3 referenceSize = new Point3(0, 0, 0);
    public final Point3 focal = new Point3(0, 0, 0);

    @Override
    public String toString() {
        return "image " + imageSize + ", sensor " + sensorSize + ", reference " + referenceSize + ", focal " + focal;
    }
}

/*
 * Holds only the pinhole camera with radial distortion, which stays null until something sets it.
 */
package app.ar.core.camera.tracking.pose.ransac;

import boofcv.struct.calib.CameraPinholeRadial;

/**
 * Settings of the robust PnP estimation: the camera intrinsics the correspondences are seen with.
 */
public class RansacEstimator {

    public CameraPinholeRadial intrinsic;
}

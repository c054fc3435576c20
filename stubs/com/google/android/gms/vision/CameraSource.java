// Stand-in for com.google.android.gms.vision.CameraSource (Play Services Vision; the camera is an outside
// host): keeps its settings and detector; it opens no camera, so start fails with an IOException.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> detector;
    private final int facing;
    private final boolean autoFocus;

    private CameraSource(Detector<?> detector, int facing, boolean autoFocus) {
        this.detector = detector;
        this.facing = facing;
        this.autoFocus = autoFocus;
    }

    public int getCameraFacing() {
        return facing;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        // Always throws here; the real CameraSource opens the camera and feeds its frames to the
        // detector.
        throw new IOException("No camera on this machine");
    }

    public void stop() {
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            this.autoFocus = enabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing, autoFocus);
        }
    }
}

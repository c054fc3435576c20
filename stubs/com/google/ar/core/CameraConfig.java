// Stand-in for com.google.ar.core.CameraConfig (ARCore is a device service, not served here): the
// camera configuration of a session; as no session opens here (see Session), none is ever made.
package com.google.ar.core;

import android.util.Size;

public class CameraConfig {
    private final Size imageSize;
    private final Size textureSize;

    CameraConfig(Size imageSize, Size textureSize) {
        this.imageSize = imageSize;
        this.textureSize = textureSize;
    }

    /** The size of the CPU camera images. */
    public Size getImageSize() {
        return imageSize;
    }

    /** The size of the GPU camera texture. */
    public Size getTextureSize() {
        return textureSize;
    }
}

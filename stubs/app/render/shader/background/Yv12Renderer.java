// Stand-in for the GPU renderer of the YV12 camera feed (see BackgroundBatch).
package app.render.shader.background;

import app.tracking.config.YuvPlanes;

public class Yv12Renderer extends BackgroundBatch {

    public final int width;
    public final int height;
    /** The planes of the camera image to draw next. */
    public YuvPlanes planes;

    public Yv12Renderer(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

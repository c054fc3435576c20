// Stand-in for the GPU renderer of the AR point cloud (see BackgroundBatch).
package app.render.shader.background;

public class PointCloudRenderer extends BackgroundBatch {

    /** The points to draw next. */
    public final PointCloud pointCloud = new PointCloud();

    /** Points of the cloud, x, y, z and confidence of each. */
    public static class PointCloud {
        public final Points points = new Points();
        public int pointCount;
    }

    /** The values of the points. */
    public static class Points {
        public float[] values = new float[0];

        public void copyFrom(Points other) {
            if (values.length != other.values.length) {
                values = new float[other.values.length];
            }
            System.arraycopy(other.values, 0, values, 0, values.length);
        }
    }
}

// Stand-in for the GPU renderer of the 3D background (see BackgroundBatch).
package app.render.shader.background;

public class Batch3dRenderer extends BackgroundBatch {
}

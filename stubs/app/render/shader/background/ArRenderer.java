// Stand-in for the GPU renderer of the AR camera quad (see BackgroundBatch).
package app.render.shader.background;

public class ArRenderer extends BackgroundBatch {

    public final int maxTextureUnits;

    public ArRenderer(int maxTextureUnits) {
        this.maxTextureUnits = maxTextureUnits;
    }
}

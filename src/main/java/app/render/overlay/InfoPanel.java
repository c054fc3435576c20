/*
 * Keeps a banner's owner, image settings, opacity, visibility and the widgets that draw it.
 * setAlpha and setVisible only store their values, and nothing here passes them on to the widgets.
 */
package app.render.overlay;

import app.ui.widget.Widget;
import d.a.e.a.array.InnerArray;

/**
 * The banner shown over the 3D view (the watermark image): its image and height come from a
 * LabelConfig, and its alpha is tweened with the camera.
 */
public class InfoPanel {

    /**
     * Typed as Object, so any owner fits, and this class calls nothing on it.
     */
    public final Object parent;
    public final LabelConfig config;
    /**
     * Starts fully opaque. setAlpha stores any float, including values outside 0..1.
     */
    public float alpha = 1f;
    /** The widgets showing the banner, kept at the bottom right of the screen. */
    public final InnerArray<Widget> shapeRepresentations = new InnerArray<>(16);

    public InfoPanel(Object parent, LabelConfig config) {
        this.parent = parent;
        this.config = config;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Whether the banner is shown; it is hidden while a presenter shows its legend. */
    public boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Image file of the banner and its height in pixels. */
    public static class LabelConfig {
        public final String path;
        public final int height;

        /**
         * Both values are stored as given, with no check on the path or the height.
         */
        public LabelConfig(String path, int height) {
            this.path = path;
            this.height = height;
        }
    }
}

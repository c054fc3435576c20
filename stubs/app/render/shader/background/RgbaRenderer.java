// Stand-in for the GPU renderer of the RGBA camera feed (see BackgroundBatch).
package app.render.shader.background;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

import app.tracking.config.ImageBuffer;

public class RgbaRenderer extends BackgroundBatch {

    public final int width;
    public final int height;
    /** The camera image to draw next. */
    public ImageBuffer image;
    public Texture texture;
    public Sprite sprite;

    public RgbaRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The texture and sprite of the camera image, at the size given. */
    @Override
    public void init() {
        texture = new Texture(width, height, Pixmap.Format.RGBA8888);
        sprite = new Sprite(texture);
        sprite.setFlip(false, true);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (texture != null) {
            texture.dispose();
        }
    }
}

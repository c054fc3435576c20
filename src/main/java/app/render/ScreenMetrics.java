/*
 * Caches the screen width and height, the device rotation and the native orientation from libGDX.
 * Readers get the values from the last update call, not live values. Before any update, or while
 * Gdx.graphics or Gdx.input is null, the fields keep their previous values, which start as zero
 * sizes, zero rotation and portrait.
 */
package app.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * Size and orientation of the screen the engine draws on, as read from libGDX at the last
 * {@link #update()}.
 */
public class ScreenMetrics
{
    private float width;
    private float height;
    private int rotation;
    private Input.Orientation orientation = Input.Orientation.Portrait;

    /** Reads the current size, rotation and native orientation. */
    public void update()
    {
        if (Gdx.graphics != null)
        {
            width = Gdx.graphics.getWidth();
            height = Gdx.graphics.getHeight();
        }
        if (Gdx.input != null)
        {
            rotation = Gdx.input.getRotation();
            orientation = Gdx.input.getNativeOrientation();
        }
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    /**
     * Same fields as getWidth and getHeight, under a second name.
     */
    public float width()
    {
        return width;
    }

    public float height()
    {
        return height;
    }

    /** The larger side of the screen. */
    public float getSize()
    {
        // For a 1080×1920 screen this gives 1920 whatever the rotation.
        return Math.max(width, height);
    }

    /** Rotation of the device from its natural orientation, in degrees (0, 90, 180, 270). */
    public int getRotation()
    {
        return rotation;
    }

    public Input.Orientation getOrientation()
    {
        return orientation;
    }
}

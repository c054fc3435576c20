/*
 * A mutable pixel rectangle; set returns this, so a rectangle can be reused and refilled in one
 * chained call.
 */
package app.ar.geometry;

/**
 * A rectangle of an image in pixels: its top-left corner and size.
 */
public class CropRect {

    public int x;
    public int y;
    public int width;
    public int height;

    public CropRect set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return this;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + width + ", " + height + "]";
    }
}

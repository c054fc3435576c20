/*
 * Mutable colour held as four floats and handled as a 4D vector for length, distance and scaling.
 * Every constructor and setter takes channels in alpha, red, green, blue order, and the int
 * constructor unpacks a packed ARGB value.
 */
package app.math.vector.vec4;

import app.math.vector.VectorBase;

public class Color2 extends AbstractVector4 {
    public float alpha;
    public float blue;
    public float green;
    public float red;

    /**
     * Each argument is unboxed, so a null channel throws NullPointerException.
     */
    public Color2(Float alpha, Float red, Float green, Float blue) {
        setValues(alpha.floatValue(), red.floatValue(), green.floatValue(), blue.floatValue());
    }

    // Unpacks an ARGB int into channels in the range 0..1.
    public Color2(int argb) {
        // Masking with a long keeps the shifted top byte in 0..255 even for a negative argb. For
        // example, -1 sets every byte, so every channel becomes 255/255 = 1.0.
        this.alpha = ((float) ((argb & 4278190080L) >>> 24)) / 255.0f;
        this.red = ((float) ((16711680 & argb) >>> 16)) / 255.0f;
        this.green = ((float) ((argb & 65280) >>> 8)) / 255.0f;
        this.blue = ((float) (argb & 255)) / 255.0f;
    }

    /**
     * Leaves all four channels at Java's default of 0.
     */
    public Color2() {
    }

    public Color2(Float value) {
        setValues(value, value, value, value);
    }

    @Override
    public float lengthSquared() {
        // Alpha counts toward the length in the same way as the three colour channels.
        return (this.alpha * this.alpha) + (this.red * this.red) + (this.green * this.green) + (this.blue * this.blue);
    }

    @Override
    public float distanceSquared(VectorBase other) {
        Color2 color = (Color2) other;
        float alphaDelta = this.alpha - color.alpha;
        float redDelta = this.red - color.red;
        float greenDelta = this.green - color.green;
        float blueDelta = this.blue - color.blue;
        return (alphaDelta * alphaDelta) + (redDelta * redDelta) + (greenDelta * greenDelta) + (blueDelta * blueDelta);
    }

    @Override
    public AbstractVector4 set(float alpha, float red, float green, float blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
        return this;
    }

    public Color2 setValues(float alpha, float red, float green, float blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
        return this;
    }

    @Override
    public VectorBase scale(float factor) {
        // Alpha is scaled too, so scale(0.5f) on opaque white gives 0.5 in every channel.
        this.alpha *= factor;
        this.red *= factor;
        this.green *= factor;
        this.blue *= factor;
        return this;
    }

    public Color2 copyFrom(Color2 other) {
        this.alpha = other.alpha;
        this.red = other.red;
        this.green = other.green;
        this.blue = other.blue;
        return this;
    }

    public Color2 copy() {
        return new Color2(Float.valueOf(this.alpha), Float.valueOf(this.red), Float.valueOf(this.green), Float.valueOf(this.blue));
    }
}

package app.math.vector.vec4;

import app.math.vector.VectorBase;

/**
 * Subclasses choose which fields the four components map to; Color2 maps them to alpha, red,
 * green, blue.
 */
public abstract class AbstractVector4<C extends AbstractVector4> extends VectorBase<C> {
    public abstract C set(float x, float y, float z, float w);

    /**
     * Needs at least four entries, or ArrayIndexOutOfBoundsException.
     */
    public C set(float[] f) {
        return set(f[0], f[1], f[2], f[3]);
    }
}

/*
 * Base for four-float vectors; set(float[]) hands elements 0 to 3, in order, to the subclass's
 * four-argument set.
 */
package app.math.vector.vec4;

import app.math.vector.VectorBase;

public abstract class AbstractVector4<C extends AbstractVector4> extends VectorBase<C> {
    public abstract C set(float x, float y, float z, float w);

    public C set(float[] values) {
        return set(values[0], values[1], values[2], values[3]);
    }
}

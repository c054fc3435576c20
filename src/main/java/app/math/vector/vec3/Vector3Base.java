/*
 * Shared setters for 3-component vectors that write through to the concrete Vector32 fields.
 */
package app.math.vector.vec3;

import app.math.vector.VectorBase;

public abstract class Vector3Base<C extends Vector3Base<C>> extends VectorBase<C> {
    public abstract C set(float x, float y, float z);

    /**
     * Reads indices 0 to 2. A shorter array throws ArrayIndexOutOfBoundsException, and extra
     * elements are ignored.
     */
    public C set(float[] values) {
        set(values[0], values[1], values[2]);
        return (C) this;
    }

    public C setAll(float value) {
        ((Vector32) this).x = value;
        ((Vector32) this).y = value;
        ((Vector32) this).z = value;
        return (C) this;
    }

    public C subtractScalar(float value) {
        ((Vector32) this).subtract(value, value, value);
        return (C) this;
    }
}

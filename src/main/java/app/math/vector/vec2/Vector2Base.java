package app.math.vector.vec2;

import app.math.vector.VectorBase;

public abstract class Vector2Base<C extends Vector2Base<C>> extends VectorBase<C> {
    public C setAll(float value) {
        // Casts to Vector22 regardless of C, so any other subclass throws ClassCastException here.
        Vector22 vector = (Vector22) this;
        vector.x = value;
        vector.y = value;
        return (C) vector;
    }

    /**
     * Dot product of this vector with (otherX, otherY); transform uses it for one matrix row.
     */
    public abstract float weightedSum(float otherX, float otherY);
}

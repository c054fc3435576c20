/*
 * Mutable 2D float vector whose operations overwrite x and y and return this for chaining.
 * transform feeds the matrix rows through weightedSum, while equality and hashing work on the
 * exact bit patterns of both components.
 */
package app.math.vector.vec2;

import math.matrix.Matrix32;
import app.math.vector.VectorBase;

public class Vector22 extends Vector2Base {
    public float x;
    public float y;

    /**
     * Both arguments are unboxed, so a null x or y throws NullPointerException.
     */
    public Vector22(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public float weightedSum(float otherX, float otherY) {
        return (this.x * otherX) + (this.y * otherY);
    }

    public Vector22(Float value) {
        this.x = value;
        this.y = value;
    }

    public Vector22() {
        // Chains to the single-value constructor, giving the vector (0,0).
        this(Float.valueOf(0.0f));
    }

    @Override
    public float lengthSquared() {
        return (this.x * this.x) + (this.y * this.y);
    }

    public Vector22 set(Vector22 other) {
        this.x = other.x;
        this.y = other.y;
        return this;
    }

    // Applies the 3x3 matrix (column-major) to this point, including its translation part.
    public Vector22 transform(Matrix32 matrix) {
        float[] values = matrix.values;
        // Both results are computed before either field is written, because newY still needs the
        // original x.
        float newX = weightedSum(values[0], values[3]) + matrix.values[6];
        float newY = weightedSum(values[1], values[4]) + matrix.values[7];
        this.x = newX;
        this.y = newY;
        return this;
    }

    @Override
    public VectorBase scale(float factor) {
        this.x *= factor;
        this.y *= factor;
        return this;
    }

    @Override
    public float distanceSquared(VectorBase other) {
        // other must be a Vector22; otherwise the cast throws ClassCastException.
        Vector22 vector = (Vector22) other;
        float dx = vector.x - this.x;
        float dy = vector.y - this.y;
        return (dy * dy) + (dx * dx);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && Vector22.class == obj.getClass()) {
            Vector22 other = (Vector22) obj;
            // Comparing bits makes NaN equal to NaN and 0.0 unequal to -0.0, which keeps equals
            // consistent with hashCode.
            return Float.floatToIntBits(this.x) == Float.floatToIntBits(other.x)
                    && Float.floatToIntBits(this.y) == Float.floatToIntBits(other.y);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return (31 * Float.floatToIntBits(this.x)) + Float.floatToIntBits(this.y);
    }

    public String toString() {
        // Produces text such as (1.0,2.0), with no spaces.
        StringBuilder builder = new StringBuilder("(");
        builder.append(this.x);
        builder.append(",");
        builder.append(this.y);
        builder.append(")");
        return builder.toString();
    }
}

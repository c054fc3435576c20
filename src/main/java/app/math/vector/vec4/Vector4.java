/*
 * Generic mutable four-float vector in which C is the concrete subclass, so setValues returns that
 * type for chaining. set and scale return the raw base types that the abstract methods declare.
 * Distance, equality and hashing read only x, y, z and w, and equality requires the exact same
 * runtime class. Vector4Impl and Impl are plain concrete forms.
 */
package app.math.vector.vec4;

import app.math.vector.VectorBase;

public class Vector4<C extends Vector4<C>> extends AbstractVector4 {
    public float w;
    public float x;
    public float y;
    public float z;

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Vector4() {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public float lengthSquared() {
        return (this.x * this.x) + (this.y * this.y) + (this.z * this.z) + (this.w * this.w);
    }

    /**
     * From (0,0,0,0) to (1,2,2,4) this gives 1 + 4 + 4 + 16 = 25.
     */
    public float distanceSquaredTo(C other) {
        float dx = other.x - this.x;
        float dy = other.y - this.y;
        float dz = other.z - this.z;
        float dw = other.w - this.w;
        return (dx * dx) + (dy * dy) + (dz * dz) + (dw * dw);
    }

    @Override
    public float distanceSquared(VectorBase other) {
        // The unchecked cast is checked only against Vector4, so other must be some Vector4;
        // otherwise a ClassCastException is thrown.
        return distanceSquaredTo((C) other);
    }

    @Override
    public AbstractVector4 set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    public C setValues(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        // This unchecked cast is correct only when C is this object's own class, as in Quaternion2
        // and Impl.
        return (C) this;
    }

    @Override
    public VectorBase scale(float factor) {
        setValues(this.x * factor, this.y * factor, this.z * factor, this.w * factor);
        return this;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so a Quaternion2 and an Impl with equal components
        // are not equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Vector4 vector4 = (Vector4) obj;
        // Comparing bits makes NaN equal to NaN and 0.0 unequal to -0.0, matching hashCode.
        return Float.floatToIntBits(this.x) == Float.floatToIntBits(vector4.x)
                && Float.floatToIntBits(this.y) == Float.floatToIntBits(vector4.y)
                && Float.floatToIntBits(this.z) == Float.floatToIntBits(vector4.z)
                && Float.floatToIntBits(this.w) == Float.floatToIntBits(vector4.w);
    }

    public int hashCode() {
        // Combines the four bit patterns with multiplier 31, in the same x, y, z, w order as
        // equals.
        int result = Float.floatToIntBits(this.x);
        result = (31 * result) + Float.floatToIntBits(this.y);
        result = (31 * result) + Float.floatToIntBits(this.z);
        return (31 * result) + Float.floatToIntBits(this.w);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("(");
        builder.append(this.x);
        builder.append(",");
        builder.append(this.y);
        builder.append(",");
        builder.append(this.z);
        builder.append(",");
        builder.append(this.w);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Raw subclass of Vector4, so its setValues returns the raw Vector4 type.
     */
    public static class Vector4Impl extends Vector4 {
        public Vector4Impl(float x, float y, float z, float w) {
            super(0.0f, 0.0f, 0.0f, 0.0f);
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
        }

        public Vector4Impl() {
            this(0.0f, 0.0f, 0.0f, 0.0f);
        }

        @Override
        public float distanceSquared(VectorBase other) {
            // other must be a Vector4Impl; otherwise the cast throws ClassCastException.
            return super.distanceSquaredTo((Vector4Impl) other);
        }

        @Override
        public AbstractVector4 set(float x, float y, float z, float w) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            return this;
        }

        @Override
        public VectorBase scale(float factor) {
            setValues(this.x * factor, this.y * factor, this.z * factor, this.w * factor);
            return this;
        }
    }

    /** A plain four-component vector. */
    public static class Impl extends Vector4<Impl> {
        public Impl(float x, float y, float z, float w) {
            super(x, y, z, w);
        }
    }
}

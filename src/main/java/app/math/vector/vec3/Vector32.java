package app.math.vector.vec3;

import math.matrix.Matrix42;
import app.math.vector.VectorBase;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Quaternion2;

public class Vector32 extends Vector3Base {
    public static final Vector32 ZERO = new Vector32(0.0f, 0.0f, 0.0f);
    public static final Vector32 UNIT_X = new Vector32(1.0f, 0.0f, 0.0f);
    public static final Vector32 UNIT_Y = new Vector32(0.0f, 1.0f, 0.0f);
    public static final Vector32 UNIT_Z = new Vector32(0.0f, 0.0f, 1.0f);
    /** A rotation shared by callers as scratch space; whoever sets it must use it right away. */
    public static final Quaternion2 TMP_ROTATION = new Quaternion2();
    /**
     * Shared static instance; not safe to use from more than one thread at once.
     */
    public static final Matrix42 scratchMatrix = new Matrix42();
    public float x;
    public float y;
    public float z;

    public Vector32() {
        this(0.0f);
    }

    public Vector32(float value) {
        this.x = value;
        this.y = value;
        this.z = value;
    }

    @Override
    public float lengthSquared() {
        return (this.x * this.x) + (this.y * this.y) + (this.z * this.z);
    }

    public Vector32 cross(Vector32 other) {
        float f = other.x;
        float f2 = other.y;
        float f3 = other.z;
        float f4 = this.y;
        float f5 = this.z;
        float f6 = this.x;
        // All inputs are copied to locals first, so crossing a vector with itself gives zero
        // instead of reading half-updated fields.
        return setValues((f4 * f3) - (f5 * f2), (f5 * f) - (f3 * f6), (f6 * f2) - (f4 * f));
    }

    public Vector32 scaleSelf(float f) {
        float f2 = this.x;
        float f3 = this.y;
        float f4 = this.z;
        return setValues(f2 * f, f3 * f, f4 * f);
    }

    /**
     * Always returns 0 and ignores the vector.
     */
    public float zero() {
        return 0.0f;
    }

    public static float lengthOf(float x2, float y2, float z2) {
        return (float) Math.sqrt((double) ((x2 * x2) + (y2 * y2) + (z2 * z2)));
    }

    public float distanceSquaredTo(Vector32 other) {
        float f = other.x;
        float x2 = (f - this.x) * (f - this.x);
        float f2 = other.y;
        float f3 = this.y;
        float f4 = this.z;
        float f5 = other.z;
        // Each difference is squared, so the sign of other minus this is irrelevant.
        return x2 + ((f2 - f3) * (f2 - f3)) + ((f5 - f4) * (f5 - f4));
    }

    @Override
    public float distanceSquared(VectorBase other) {
        return distanceSquaredTo((Vector32) other);
    }

    @Override
    public Vector3Base set(float f, float f2, float f3) {
        this.x = f;
        this.y = f2;
        this.z = f3;
        return this;
    }

    public Vector32 subtract(float f, float f2, float f3) {
        this.x -= f;
        this.y -= f2;
        this.z -= f3;
        return this;
    }

    public Vector32 normalize() {
        float length = length();
        // A zero-length vector is left unchanged rather than becoming NaN.
        if (length != 0.0f) {
            setValues(this.x / length, this.y / length, this.z / length);
        }
        return this;
    }

    public Vector32 add(Vector32 other) {
        add(other.x, other.y, other.z);
        return this;
    }

    public Vector32 subtract(Vector32 other) {
        subtract(other.x, other.y, other.z);
        return this;
    }

    public Vector32 copyFrom(Vector32 other) {
        setValues(other.x, other.y, other.z);
        return this;
    }

    // Applies the 4x4 matrix (column-major) to this point, including its translation part.
    public Vector32 transform(Matrix42 matrix) {
        float f = this.x;
        float[] fArr = matrix.values;
        float f2 = fArr[0] * f;
        float f3 = this.y;
        float f4 = (fArr[4] * f3) + f2;
        float f5 = this.z;
        float f6 = (fArr[8] * f5) + f4 + fArr[12];
        float f7 = fArr[1] * f;
        float f8 = (fArr[5] * f3) + f7;
        float f9 = (fArr[9] * f5) + f8 + fArr[13];
        float f10 = f * fArr[2];
        float f11 = (f3 * fArr[6]) + f10;
        // New values are written only after all three rows are computed from the original x, y, z.
        setValues(f6, f9, (f5 * fArr[10]) + f11 + fArr[14]);
        return this;
    }

    public Vector32(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector32(Vector32 other) {
        copyFrom(other);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match, so subclasses never compare equal to a Vector32.
        if (obj != null && Vector32.class == obj.getClass()) {
            Vector32 vector3 = (Vector32) obj;
            return Float.floatToIntBits(this.x) == Float.floatToIntBits(vector3.x)
                    && Float.floatToIntBits(this.y) == Float.floatToIntBits(vector3.y)
                    && Float.floatToIntBits(this.z) == Float.floatToIntBits(vector3.z);
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = Float.floatToIntBits(this.x);
        result = (31 * result) + Float.floatToIntBits(this.y);
        return (31 * result) + Float.floatToIntBits(this.z);
    }

    public String toString() {
        StringBuilder androidMediaBldr = new StringBuilder("( ");
        androidMediaBldr.append(this.x);
        androidMediaBldr.append(" ; ");
        androidMediaBldr.append(this.y);
        androidMediaBldr.append(" ; ");
        androidMediaBldr.append(this.z);
        androidMediaBldr.append(" )");
        return androidMediaBldr.toString();
    }

    // Rotates this vector by the quaternion: conjugate * v * rotation.
    public Vector32 rotate(Quaternion2 rotation) {
        // Works on a copy so the passed rotation stays unchanged; it is negated into the
        // conjugate.
        Quaternion2 copy = rotation.copy();
        copy.x = -copy.x;
        copy.y = -copy.y;
        copy.z = -copy.z;
        // Multiplies by the vector as a pure quaternion with w = 0, then by the original rotation;
        // only x, y, z of the result are kept.
        copy.multiplyBy(this.x, this.y, this.z, 0.0f);
        copy.multiplyBy(rotation.x, rotation.y, rotation.z, rotation.w);
        setValues(copy.x, copy.y, copy.z);
        return this;
    }

    public Vector32 copy() {
        return new Vector32(this);
    }

    public Vector32 setValues(float f, float f2, float f3) {
        this.x = f;
        this.y = f2;
        this.z = f3;
        return this;
    }

    @Override
    public VectorBase scale(float f) {
        scaleSelf(f);
        return this;
    }

    /**
     * The 2D vector supplies x and y and the argument supplies z.
     */
    public Vector32(Vector22 vector, float z) {
        set(vector.x, vector.y, z);
    }

    public float[] toArray() {
        return new float[]{this.x, this.y, this.z};
    }

    public float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public Vector32 add(float f, float f2, float f3) {
        this.x += f;
        this.y += f2;
        this.z += f3;
        return this;
    }
}

/*
 * Mutable 3D float vector whose arithmetic methods overwrite x, y and z and return this, so
 * chained calls all act on one object. Most writes go through setValues. Each method that combines
 * components reads them into locals first, so every output uses the old values. transform applies
 * a column-major Matrix42, rotate multiplies through a Quaternion2, and the public static
 * instances are shared by every caller.
 */
package app.math.vector.vec3;

import math.matrix.Matrix42;
import app.math.vector.VectorBase;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Quaternion2;

public class Vector32 extends Vector3Base {
    /**
     * The fields are public and mutable, so these shared constants keep their values only while no
     * caller writes to them; call copy() before changing one.
     */
    public static final Vector32 ZERO = new Vector32(0.0f, 0.0f, 0.0f);
    public static final Vector32 UNIT_X = new Vector32(1.0f, 0.0f, 0.0f);
    public static final Vector32 UNIT_Y = new Vector32(0.0f, 1.0f, 0.0f);
    public static final Vector32 UNIT_Z = new Vector32(0.0f, 0.0f, 1.0f);
    /** A rotation shared by callers as scratch space; whoever sets it must use it right away. */
    public static final Quaternion2 TMP_ROTATION = new Quaternion2();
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
        float otherX = other.x;
        float otherY = other.y;
        float otherZ = other.z;
        float y = this.y;
        float z = this.z;
        float x = this.x;
        // Mutates this into this × other. For example, UNIT_X.copy().cross(UNIT_Y) gives (0*0-0*1,
        // 0*0-0*1, 1*1-0*0) = (0,0,1).
        return setValues((y * otherZ) - (z * otherY), (z * otherX) - (otherZ * x), (x * otherY) - (y * otherX));
    }

    public Vector32 scaleSelf(float factor) {
        return setValues(this.x * factor, this.y * factor, this.z * factor);
    }

    public float zero() {
        return 0.0f;
    }

    /**
     * Static helper that takes raw components; Quaternion2.setFromMatrix uses it to measure matrix
     * rows without building a vector.
     */
    public static float lengthOf(float x, float y, float z) {
        return (float) Math.sqrt((x * x) + (y * y) + (z * z));
    }

    public float distanceSquaredTo(Vector32 other) {
        float otherX = other.x;
        float squaredX = (otherX - this.x) * (otherX - this.x);
        float otherY = other.y;
        float y = this.y;
        float z = this.z;
        float otherZ = other.z;
        // From (1,2,3) to (4,6,3) this gives 9 + 16 + 0 = 25.
        return squaredX + ((otherY - y) * (otherY - y)) + ((otherZ - z) * (otherZ - z));
    }

    @Override
    public float distanceSquared(VectorBase other) {
        // other must be a Vector32; otherwise the cast throws ClassCastException.
        return distanceSquaredTo((Vector32) other);
    }

    @Override
    public Vector3Base set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector32 subtract(float x, float y, float z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    public Vector32 normalize() {
        float length = length();
        // A zero-length vector is returned unchanged. For example, (3,0,4) has length 5 and
        // becomes (0.6,0,0.8).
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
        float x = this.x;
        float[] values = matrix.values;
        float newXFromX = values[0] * x;
        float y = this.y;
        float newXFromXY = (values[4] * y) + newXFromX;
        float z = this.z;
        // Treats the point as having w = 1, so values[12..14] are added. For example, an identity
        // matrix with values[12]=5 maps (1,2,3) to (6,2,3).
        float newX = (values[8] * z) + newXFromXY + values[12];
        float newYFromX = values[1] * x;
        float newYFromXY = (values[5] * y) + newYFromX;
        float newY = (values[9] * z) + newYFromXY + values[13];
        float newZFromX = x * values[2];
        float newZFromXY = (y * values[6]) + newZFromX;
        setValues(newX, newY, (z * values[10]) + newZFromXY + values[14]);
        return this;
    }

    public Vector32(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector32(Vector32 other) {
        // Copies through copyFrom, so other is read once and later changes to it do not reach this
        // vector.
        copyFrom(other);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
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
        StringBuilder builder = new StringBuilder("( ");
        builder.append(this.x);
        builder.append(" ; ");
        builder.append(this.y);
        builder.append(" ; ");
        builder.append(this.z);
        builder.append(" )");
        return builder.toString();
    }

    // Rotates this vector by the quaternion: conjugate * v * rotation.
    public Vector32 rotate(Quaternion2 rotation) {
        // Works on a copy so the caller's rotation is left unchanged; negating x, y and z makes
        // that copy the conjugate.
        Quaternion2 copy = rotation.copy();
        copy.x = -copy.x;
        copy.y = -copy.y;
        copy.z = -copy.z;
        // multiplyBy places its argument on the left, so this call makes (x,y,z,0) × conjugate and
        // the next makes rotation × (x,y,z,0) × conjugate.
        copy.multiplyBy(this.x, this.y, this.z, 0.0f);
        copy.multiplyBy(rotation.x, rotation.y, rotation.z, rotation.w);
        // Keeps the vector part and discards w.
        setValues(copy.x, copy.y, copy.z);
        return this;
    }

    public Vector32 copy() {
        return new Vector32(this);
    }

    public Vector32 setValues(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VectorBase scale(float factor) {
        scaleSelf(factor);
        return this;
    }

    public Vector32(Vector22 vector, float z) {
        set(vector.x, vector.y, z);
    }

    public float[] toArray() {
        // Returns a new array on each call, so writing to it does not change the vector.
        return new float[]{this.x, this.y, this.z};
    }

    public float length() {
        // Takes the square root of the float sum after widening it to double, then narrows the
        // result back to float.
        return (float) Math.sqrt(lengthSquared());
    }

    public Vector32 add(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }
}

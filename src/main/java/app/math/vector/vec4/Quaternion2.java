/*
 * Rotation quaternion built on Vector4, storing the vector part in x, y, z and the scalar in w.
 * Instances can be built from an axis and angle or from the rotation part of a Matrix42. They
 * combine by Hamilton product: multiply puts the argument on the right and multiplyBy puts it on
 * the left. Each mutator overwrites this and returns it, and setAxisAngle goes through the static
 * scratchAxis shared by all instances.
 */
package app.math.vector.vec4;

import math.matrix.Matrix42;
import app.math.vector.vec3.Vector32;

public class Quaternion2 extends Vector4<Quaternion2> {
    /**
     * Shared by every Quaternion2 and overwritten by each setAxisAngle call.
     */
    public static final Vector32 scratchAxis = new Vector32(0.0f);

    public Quaternion2 multiply(Quaternion2 other) {
        // All eight components are read into locals before setValues, so the result stays correct
        // even when other is this.
        float w = this.w;
        float otherX = other.x;
        float x = this.x;
        float otherW = other.w;
        float y = this.y;
        float otherZ = other.z;
        float z = this.z;
        float otherY = other.y;
        return setValues((y * otherZ) + ((x * otherW) + (w * otherX)) - (z * otherY), (z * otherX) + ((y * otherW) + (w * otherY)) - (x * otherZ), (x * otherY) + ((z * otherW) + (w * otherZ)) - (y * otherX), (w * otherW) - (x * otherX) - (y * otherY) - (z * otherZ));
    }

    public Quaternion2 copy() {
        return new Quaternion2(this);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        builder.append(this.x);
        builder.append(";");
        builder.append(this.y);
        builder.append(";");
        builder.append(this.z);
        builder.append(";");
        builder.append(this.w);
        builder.append("]\n");
        return builder.toString();
    }

    public Quaternion2 setFromAxisAngle(Vector32 axis, float angle) {
        float length = axis.length();
        if (length == 0.0f) {
            // A zero-length axis gives the identity rotation (0,0,0,1).
            setValues(0.0f, 0.0f, 0.0f, 1.0f);
            return this;
        }
        // The axis is divided by its length inside sin, so the axis does not need to be unit
        // length.
        float inverseLength = 1.0f / length;
        // Wraps the angle into one full turn, then halves it.
        double halfAngle = (angle < 0.0f ? 6.2831855f - -angle % 6.2831855f : angle % 6.2831855f) / 2.0f;
        // Negative angles wrap up from 2π. For example, -π/2 becomes 3π/2 with half 3π/4, giving
        // (0,0,0.707,-0.707) for axis (0,0,1); this is the same rotation, since q and -q rotate
        // alike.
        float sin = (float) Math.sin(halfAngle) * inverseLength;
        float cos = (float) Math.cos(halfAngle);
        // For axis (0,0,2) at π/2: inverseLength is 0.5 and sin(π/4)·0.5 ≈ 0.354, so z ≈ 0.707 and
        // w ≈ 0.707.
        setValues(axis.x * sin, axis.y * sin, axis.z * sin, cos);
        Quaternion2 quaternion = this;
        // Renormalizes so that rounding in sin and cos still leaves a unit quaternion.
        float sqrt = (float) Math.sqrt(quaternion.lengthSquared());
        if (sqrt != 0.0f) {
            quaternion.setValues(quaternion.x / sqrt, quaternion.y / sqrt, quaternion.z / sqrt, quaternion.w / sqrt);
        }
        return quaternion;
    }

    public Quaternion2 setAxisAngle(float x, float y, float z, float angle) {
        Vector32 axis = scratchAxis;
        axis.x = x;
        axis.y = y;
        axis.z = z;
        return setFromAxisAngle(axis, angle);
    }

    public Quaternion2(Float x, Float y, Float z, Float w) {
        super(x.floatValue(), y.floatValue(), z.floatValue(), w.floatValue());
    }

    public Quaternion2(Vector32 axis, Float angle) {
        // Starts from zero, then setFromAxisAngle overwrites all four components; a null angle
        // throws NullPointerException on unboxing.
        super(0.0f, 0.0f, 0.0f, 0.0f);
        setFromAxisAngle(axis, angle.floatValue());
    }

    public Quaternion2(Quaternion2 other) {
        super(other.x, other.y, other.z, other.w);
    }

    public Quaternion2() {
        // The default is the identity rotation.
        super(0.0f, 0.0f, 0.0f, 1.0f);
    }

    public Quaternion2 multiplyBy(float x, float y, float z, float w) {
        // Only this is copied into locals; the arguments are already plain floats, so every new
        // value comes from the old ones.
        float thisX = this.x;
        float thisW = this.w;
        float thisZ = this.z;
        float thisY = this.y;
        return setValues((y * thisZ) + ((x * thisW) + (w * thisX)) - (z * thisY), (z * thisX) + ((y * thisW) + (w * thisY)) - (x * thisZ), (x * thisY) + ((z * thisW) + (w * thisZ)) - (y * thisX), (w * thisW) - (x * thisX) - (y * thisY) - (z * thisZ));
    }

    // Reads the rotation part of the matrix; optionally normalizes each axis first.
    public Quaternion2 setFromMatrix(boolean normalizedAxes, Matrix42 matrix) {
        float[] values = matrix.values;
        // Storage is column-major, so mRC is row R, column C; for example, m01 sits at values[4].
        float m00 = values[0];
        float m01 = values[4];
        float m02 = values[8];
        float m10 = values[1];
        float m11 = values[5];
        float m12 = values[9];
        float m20 = values[2];
        float m21 = values[6];
        float m22 = values[10];
        if (normalizedAxes) {
            // Divides each row of the 3x3 part by its length before the conversion.
            float inverseLength0 = 1.0f / Vector32.lengthOf(m00, m01, m02);
            float inverseLength1 = 1.0f / Vector32.lengthOf(m10, m11, m12);
            float inverseLength2 = 1.0f / Vector32.lengthOf(m20, m21, m22);
            m00 *= inverseLength0;
            m01 *= inverseLength0;
            m02 *= inverseLength0;
            m10 *= inverseLength1;
            m11 *= inverseLength1;
            m12 *= inverseLength1;
            m20 *= inverseLength2;
            m21 *= inverseLength2;
            m22 *= inverseLength2;
        }
        // Picks the largest of trace, m00, m11 and m22, so for a pure rotation the square root's
        // argument is at least 1 and halfInverse stays finite.
        float trace = m00 + m11 + m22;
        if (trace >= 0.0f) {
            // For the identity: trace is 3, sqrt is 2, w is 1, halfInverse is 0.25, and x, y and z
            // are all 0.
            float sqrt = (float) Math.sqrt(trace + 1.0f);
            this.w = sqrt * 0.5f;
            float halfInverse = 0.5f / sqrt;
            this.x = (m21 - m12) * halfInverse;
            this.y = (m02 - m20) * halfInverse;
            this.z = (m10 - m01) * halfInverse;
        } else if (m00 > m11 && m00 > m22) {
            // A half turn about x has diagonal (1,-1,-1): trace is -1 and sqrt(1+1+1+1) = 2, so x
            // = 1 and y, z and w are 0.
            float sqrt = (float) Math.sqrt(((m00 + 1.0d) - m11) - m22);
            this.x = sqrt * 0.5f;
            float halfInverse = 0.5f / sqrt;
            this.y = (m10 + m01) * halfInverse;
            this.z = (m02 + m20) * halfInverse;
            this.w = (m21 - m12) * halfInverse;
        } else if (m11 > m22) {
            float sqrt = (float) Math.sqrt(((m11 + 1.0d) - m00) - m22);
            this.y = sqrt * 0.5f;
            float halfInverse = 0.5f / sqrt;
            this.x = (m10 + m01) * halfInverse;
            this.z = (m21 + m12) * halfInverse;
            this.w = (m02 - m20) * halfInverse;
        } else {
            float sqrt = (float) Math.sqrt(((m22 + 1.0d) - m00) - m11);
            this.z = sqrt * 0.5f;
            float halfInverse = 0.5f / sqrt;
            this.x = (m02 + m20) * halfInverse;
            this.y = (m21 + m12) * halfInverse;
            this.w = (m10 - m01) * halfInverse;
        }
        return this;
    }
}

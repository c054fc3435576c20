package app.math.vector.vec4;

import math.matrix.Matrix42;
import app.math.vector.vec3.Vector32;

public class Quaternion2 extends Vector4<Quaternion2> {
    public static final Vector32 scratchAxis = new Vector32(0.0f);

    /**
     * Hamilton product with this on the left; every input is read into a local before the result
     * is written.
     */
    public Quaternion2 multiply(Quaternion2 other) {
        float f = this.w;
        float f2 = other.x;
        float f3 = this.x;
        float f4 = other.w;
        float f5 = this.y;
        float f6 = other.z;
        float f7 = this.z;
        float f8 = other.y;
        return setValues((f5 * f6) + ((f3 * f4) + (f * f2)) - (f7 * f8), (f7 * f2) + ((f5 * f4) + (f * f8)) - (f3 * f6), (f3 * f8) + ((f7 * f4) + (f * f6)) - (f5 * f2), (f * f4) - (f3 * f2) - (f5 * f8) - (f7 * f6));
    }

    public Quaternion2 copy() {
        return new Quaternion2(this);
    }

    public String toString() {
        StringBuilder androidMediaBldr = new StringBuilder("[");
        androidMediaBldr.append(this.x);
        androidMediaBldr.append(";");
        androidMediaBldr.append(this.y);
        androidMediaBldr.append(";");
        androidMediaBldr.append(this.z);
        androidMediaBldr.append(";");
        androidMediaBldr.append(this.w);
        androidMediaBldr.append("]\n");
        return androidMediaBldr.toString();
    }

    public Quaternion2 setFromAxisAngle(Vector32 axis, float angle) {
        float length = axis.length();
        if (length == 0.0f) {
            // A zero axis gives the identity rotation instead of dividing by zero.
            setValues(0.0f, 0.0f, 0.0f, 1.0f);
            return this;
        }
        float inverseLength = 1.0f / length;
        // Wraps the angle into one full turn, then halves it.
        double halfAngle = (angle < 0.0f ? 6.2831855f - -angle % 6.2831855f : angle % 6.2831855f) / 2.0f;
        // Multiplying by inverseLength normalizes the axis without changing its argument.
        float sin = (float) Math.sin(halfAngle) * inverseLength;
        float cos = (float) Math.cos(halfAngle);
        setValues(axis.x * sin, axis.y * sin, axis.z * sin, cos);
        Quaternion2 quaternion = this;
        // Normalizes again to remove rounding drift in the four components.
        float sqrt = (float) Math.sqrt(quaternion.lengthSquared());
        if (sqrt != 0.0f) {
            quaternion.setValues(quaternion.x / sqrt, quaternion.y / sqrt, quaternion.z / sqrt, quaternion.w / sqrt);
        }
        return quaternion;
    }

    public Quaternion2 setAxisAngle(float f, float f2, float f3, float f4) {
        // Uses the shared static scratch vector, so concurrent calls interfere.
        Vector32 vector32 = scratchAxis;
        vector32.x = f;
        vector32.y = f2;
        vector32.z = f3;
        return setFromAxisAngle(vector32, f4);
    }

    public Quaternion2(Float x, Float y, Float z, Float w) {
        super(x.floatValue(), y.floatValue(), z.floatValue(), w.floatValue());
    }

    public Quaternion2(Vector32 axis, Float angle) {
        super(0.0f, 0.0f, 0.0f, 0.0f);
        setFromAxisAngle(axis, angle.floatValue());
    }

    public Quaternion2(Quaternion2 other) {
        super(other.x, other.y, other.z, other.w);
    }

    public Quaternion2() {
        // The identity rotation, with w = 1.
        super(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Multiplies this on the right by the given (x, y, z, w); locals hold the old values until the
     * result is written.
     */
    public Quaternion2 multiplyBy(float f, float f2, float f3, float f4) {
        float f5 = this.x;
        float f6 = this.w;
        float f7 = this.z;
        float f8 = this.y;
        return setValues((f2 * f7) + ((f * f6) + (f4 * f5)) - (f3 * f8), (f3 * f5) + ((f2 * f6) + (f4 * f8)) - (f * f7), (f * f8) + ((f3 * f6) + (f4 * f7)) - (f2 * f5), (f4 * f6) - (f * f5) - (f2 * f8) - (f3 * f7));
    }

    // Reads the rotation part of the matrix; optionally normalizes each axis first.
    public Quaternion2 setFromMatrix(boolean normalizedAxes, Matrix42 matrix) {
        float[] fArr = matrix.values;
        float f = fArr[0];
        float f2 = fArr[4];
        float f3 = fArr[8];
        float f4 = fArr[1];
        float f5 = fArr[5];
        float f6 = fArr[9];
        float f7 = fArr[2];
        float f8 = fArr[6];
        float f9 = fArr[10];
        if (normalizedAxes) {
            // A zero-length row yields infinity and then NaN in the result.
            float lengthOf = 1.0f / Vector32.lengthOf(f, f2, f3);
            float lengthOf2 = 1.0f / Vector32.lengthOf(f4, f5, f6);
            float lengthOf3 = 1.0f / Vector32.lengthOf(f7, f8, f9);
            f *= lengthOf;
            f2 *= lengthOf;
            f3 *= lengthOf;
            f4 *= lengthOf2;
            f5 *= lengthOf2;
            f6 *= lengthOf2;
            f7 *= lengthOf3;
            f8 *= lengthOf3;
            f9 *= lengthOf3;
        }
        float f10 = f + f5 + f9;
        // A non-negative trace keeps sqrt(trace + 1) at least 1, so the division below is stable.
        if (f10 >= 0.0f) {
            float sqrt = (float) Math.sqrt((double) (f10 + 1.0f));
            this.w = sqrt * 0.5f;
            float f11 = 0.5f / sqrt;
            this.x = (f8 - f6) * f11;
            this.y = (f3 - f7) * f11;
            this.z = (f4 - f2) * f11;
        } else if (f > f5 && f > f9) {
            double d = (double) f;
            double d2 = (double) f5;
            double d3 = (double) f9;
            float sqrt2 = (float) Math.sqrt(((d + 1.0d) - d2) - d3);
            this.x = sqrt2 * 0.5f;
            float f12 = 0.5f / sqrt2;
            this.y = (f4 + f2) * f12;
            this.z = (f3 + f7) * f12;
            this.w = (f8 - f6) * f12;
        } else if (f5 > f9) {
            double d4 = (double) f5;
            double d5 = (double) f;
            double d6 = (double) f9;
            float sqrt3 = (float) Math.sqrt(((d4 + 1.0d) - d5) - d6);
            this.y = sqrt3 * 0.5f;
            float f13 = 0.5f / sqrt3;
            this.x = (f4 + f2) * f13;
            this.z = (f8 + f6) * f13;
            this.w = (f3 - f7) * f13;
        } else {
            double d7 = (double) f9;
            double d8 = (double) f;
            double d9 = (double) f5;
            float sqrt4 = (float) Math.sqrt(((d7 + 1.0d) - d8) - d9);
            this.z = sqrt4 * 0.5f;
            float f14 = 0.5f / sqrt4;
            this.x = (f3 + f7) * f14;
            this.y = (f8 + f6) * f14;
            this.w = (f4 - f2) * f14;
        }
        return this;
    }
}

/*
 * Holds a 4x4 float matrix in column-major order and offers identity, quaternion rotation,
 * multiplication, translation and per-axis scale reads. mul and translate both copy the receiver
 * into the shared SCRATCH matrix before rewriting values in place. setToRotation builds its
 * quaternion in the shared TEMP_QUAT from Transformable.
 */
package math.matrix;

import com.badlogic.gdx.math.MathUtils;
import render.shader.texture.util.Closeables;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec3.Vector3Base;
import app.math.vector.vec4.Quaternion2;

public class Matrix42 extends Transformable<Matrix42> {

    /**
     * Stored column-major: element (row r, column c) sits at index c*4+r. toString prints
     * values[0], [4], [8], [12] as the first row.
     */
    public float[] values = new float[4 * 4];

    /**
     * mul and translate overwrite this shared instance, so any caller holding it across those
     * calls sees its contents change.
     */
    public static final Matrix42 SCRATCH = new Matrix42();

    public static final Matrix42 TEMP = new Matrix42();

    public Matrix42() {
        setIdentity();
    }

    public Matrix42 setValues(float[] values) {
        System.arraycopy(values, 0, this.values, 0, this.values.length);
        return this;
    }

    public Matrix42(float[] values) {
        // The source array must hold at least 16 floats, and only its first 16 are copied.
        System.arraycopy(values, 0, this.values, 0, this.values.length);
    }

    public Matrix42 copy() {
        return new Matrix42(this);
    }

    public Matrix42 set(Matrix42 matrix) {
        return setValues(matrix.values);
    }

    public Matrix42(Matrix42 matrix) {
        setValues(matrix.values);
    }


    //计算左上 3x3 部分的行列式
    public float determinant() {
        float[] value = values;
        // This is the rule of Sarrus on indices 0–2, 4–6 and 8–10; the identity gives 1.
        return (value[0] * value[5] * value[10]) + (value[4] * value[9] * value[2])
                + (value[8] * value[1] * value[6]) - (value[0] * value[9] * value[6])
                - (value[4] * value[1] * value[10]) - (value[8] * value[5] * value[2]);
    }


    public Matrix42 setIdentity() {
        for (int i = 0; i < this.values.length; i++) {
            values[i] = 0;
        }
        values[15] = 1;

        values[10] = 1;
        values[5] = 1;
        values[0] = 1;
        return this;
    }

    @Override
    public String toString() {
        return "[" + values[0] + ";" + values[4] + ";" + values[8] + ";" + values[12] + "]\n"
                + "[" + values[1] + ";" + values[5] + ";" + values[9] + ";" + values[13] + "]\n"
                + "[" + values[2] + ";" + values[6] + ";" + values[10] + ";" + values[14] + "]\n"
                + "[" + values[3] + ";" + values[7] + ";" + values[11] + ";" + values[15] + "]\n";
    }

    public Matrix42 setFromQuaternion(Quaternion2 quaternion) {
        // Doubling each component once lets the products below carry the factor 2 of the
        // unit-quaternion rotation formula. For example, the identity quaternion (0,0,0,1) makes
        // every product zero and leaves the identity matrix.
        float xs = quaternion.x * 2.0f;
        float ys = quaternion.y * 2.0f;
        float zs = quaternion.z * 2.0f;
        float wx = quaternion.w * xs;
        float wy = quaternion.w * ys;
        float wz = quaternion.w * zs;
        float xx = quaternion.x * xs;
        float xy = quaternion.x * ys;
        float xz = quaternion.x * zs;
        float yy = quaternion.y * ys;
        float yz = quaternion.y * zs;
        float zz = quaternion.z * zs;

        float[] val = values;
        val[0] = 1.0f - (yy + zz);
        val[4] = xy - wz;
        val[8] = xz + wy;
        val[12] = 0.0f;

        val[1] = xy + wz;
        val[5] = 1.0f - (xx + zz);
        val[9] = yz - wx;
        val[13] = 0.0f;

        val[2] = xz - wy;
        val[6] = yz + wx;
        val[10] = 1.0f - (xx + yy);
        val[14] = 0.0f;

        val[3] = 0.0f;
        val[7] = 0.0f;
        val[11] = 0.0f;
        val[15] = 1.0f;
        return this;
    }

    /**
     * index picks a row from 0 to 3, and the three values come from its first three columns; index
     * 1 reads values[1], [5] and [9].
     */
    public <V extends Vector3Base<V>> V getRow(int index, V v) {
        v.set(values[index], values[index + 4], values[index + 8]);
        return v;
    }

    @Override
    public float getScaleY() {
        // This is the length of row 1 over the first three columns. When the other two entries are
        // zero it skips the square root, so a row of (0,-2,0) gives 2.
        return MathUtils.isZero(values[1]) && MathUtils.isZero(values[9]) ? Math.abs(values[5]) : (float) Math
                .sqrt(values[1] * values[1] + values[5] * values[5] + values[9] * values[9]);
    }

    /**
     * 返回第一行前三个元素构成的向量长度，即 X 方向的缩放
     */
    @Override
    public float getScaleX() {
        return MathUtils.isZero(values[4]) && MathUtils.isZero(values[8]) ? Math.abs(values[0]) : (float) Math
                .sqrt(values[0] * values[0] + values[4] * values[4] + values[8] * values[8]);
    }

    /**
     * 返回第三行前三个元素构成的向量长度，即 Z 方向的缩放
     */
    @Override
    public float getScaleZ() {
        return MathUtils.isZero(values[2]) && MathUtils.isZero(values[6]) ? Math.abs(values[10]) : (float) Math
                .sqrt(values[2] * values[2] + values[6] * values[6] + values[10] * values[10]);
    }

    public Matrix42 setToRotation(final Vector32 axis, final float degrees) {
        // A zero angle skips the quaternion path and yields the identity directly.
        if (degrees == 0) {
            setIdentity();
            return this;
        }
        setFromQuaternion(TEMP_QUAT.setFromAxisAngle(axis, degrees));
        return this;

    }

    public Matrix42 mul(Matrix42 matrix) {
        // The left operand is copied first because values is overwritten entry by entry while its
        // old entries are still read. The result is this × matrix.
        SCRATCH.set(this);
        float[] mata = SCRATCH.values;
        float[] matb = matrix.values;
        values[0] = mata[0] * matb[0] + mata[4] * matb[1]
                + mata[8] * matb[2] + mata[12] * matb[3];
        values[4] = mata[0] * matb[4] + mata[4] * matb[5] + mata[8] * matb[6]
                + mata[12] * matb[7];
        values[8] = mata[0] * matb[8] + mata[4] * matb[9] + mata[8] * matb[10]
                + mata[12] * matb[11];
        values[12] = mata[0] * matb[12] + mata[4] * matb[13] + mata[8] * matb[14]
                + mata[12] * matb[15];
        values[1] = mata[1] * matb[0] + mata[5] * matb[1]
                + mata[9] * matb[2] + mata[13] * matb[3];
        values[5] = mata[1] * matb[4] + mata[5] * matb[5] + mata[9] * matb[6]
                + mata[13] * matb[7];
        values[9] = mata[1] * matb[8] + mata[5] * matb[9] + mata[9] * matb[10]
                + mata[13] * matb[11];
        values[13] = mata[1] * matb[12] + mata[5] * matb[13] + mata[9] * matb[14]
                + mata[13] * matb[15];
        values[2] = mata[2] * matb[0] + mata[6] * matb[1] + mata[10] * matb[2]
                + mata[14] * matb[3];
        values[6] = mata[2] * matb[4] + mata[6] * matb[5] + mata[10] * matb[6]
                + mata[14] * matb[7];
        values[10] = mata[2] * matb[8] + mata[6] * matb[9] + mata[10] * matb[10]
                + mata[14] * matb[11];
        values[14] = mata[2] * matb[12] + mata[6] * matb[13] + mata[10] * matb[14]
                + mata[14] * matb[15];
        values[3] = mata[3] * matb[0] + mata[7] * matb[1] + mata[11] * matb[2]
                + mata[15] * matb[3];
        values[7] = mata[3] * matb[4] + mata[7] * matb[5] + mata[11] * matb[6]
                + mata[15] * matb[7];
        values[11] = mata[3] * matb[8] + mata[7] * matb[9] + mata[11] * matb[10]
                + mata[15] * matb[11];
        values[15] = mata[3] * matb[12] + mata[7] * matb[13] + mata[11] * matb[14]
                + mata[15] * matb[15];
        return this;
    }

    public Matrix42 translate(float x, float y, float z) {
        // Multiplies on the right by a translation, so only column 3 changes. On an identity
        // matrix, translate(1,2,3) sets values[12..14] to 1, 2, 3.
        SCRATCH.set(this);
        float[] mata = SCRATCH.values;
        values[12] = mata[0] * x + mata[4] * y + mata[8] * z
                + mata[12];
        values[13] = mata[1] * x + mata[5] * y + mata[9] * z
                + mata[13];
        values[14] = mata[2] * x + mata[6] * y + mata[10] * z
                + mata[14];
        values[15] = mata[3] * x + mata[7] * y + mata[11] * z
                + mata[15];
        return this;
    }
}

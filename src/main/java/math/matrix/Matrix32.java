/*
 * Holds a 3x3 float matrix in a nine-element array. The no-argument constructor builds the
 * identity, and the array constructor copies the first nine values of its argument.
 */
package math.matrix;

public class Matrix32 extends Transform<Matrix32> {

    public float[] values = new float[3 * 3];

    static {
        new Matrix32();
    }

    public Matrix32() {
        for (int i = 0; i < values.length - 1; ++i) {
            values[i] = 0;
        }
        values[8] = 1;
        values[4] = 1;
        values[0] = 1;
    }

    public Matrix32(float[] values) {
        System.arraycopy(values, 0, this.values, 0, this.values.length);
    }
}

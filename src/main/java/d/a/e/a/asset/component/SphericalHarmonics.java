/*
 * Builds the three per-channel matrices once in the constructor from up to nine RGB coefficients;
 * red, green and blue come from x, y and z.
 */
package d.a.e.a.asset.component;

import com.badlogic.gdx.utils.Array;

import app.math.vector.vec3.Vector32;
import math.matrix.Matrix42;

/**
 * The diffuse light of an environment as nine second-order spherical harmonics coefficients (one
 * RGB vector each, in the order L00, L1-1, L10, L11, L2-2, L2-1, L20, L21, L22), turned into one
 * 4x4 matrix per colour channel so that the irradiance for a normal n is n^T M n (Ramamoorthi and
 * Hanrahan).
 */
public class SphericalHarmonics {

    /**
     * Constants of the irradiance formula; each scales the coefficients placed in the matrix
     * below.
     */
    public static final float C1 = 0.429043f;
    public static final float C2 = 0.511664f;
    public static final float C3 = 0.743125f;
    public static final float C4 = 0.886227f;
    public static final float C5 = 0.247708f;

    /**
     * Index 0 is red, 1 green, 2 blue.
     */
    public final Matrix42[] matrices = new Matrix42[3];

    public SphericalHarmonics(Array<Vector32> coefficients) {
        for (int channel = 0; channel < 3; channel++) {
            float[] l = new float[9];
            // Missing coefficients stay zero, and any past the ninth are ignored.
            for (int i = 0; i < 9 && i < coefficients.size; i++) {
                Vector32 c = coefficients.get(i);
                l[i] = channel == 0 ? c.x : channel == 1 ? c.y : c.z;
            }
            // Example: only L00 = 1 in a channel leaves just the corner entry C4 * 1 = 0.886227,
            // so for n = (x, y, z, 1) the irradiance is 0.886227 for every normal.
            float l00 = l[0], l1m1 = l[1], l10 = l[2], l11 = l[3];
            float l2m2 = l[4], l2m1 = l[5], l20 = l[6], l21 = l[7], l22 = l[8];
            // symmetric, so row- and column-major storage are the same
            matrices[channel] = new Matrix42(new float[]{
                    C1 * l22, C1 * l2m2, C1 * l21, C2 * l11,
                    C1 * l2m2, -C1 * l22, C1 * l2m1, C2 * l1m1,
                    C1 * l21, C1 * l2m1, C3 * l20, C2 * l10,
                    C2 * l11, C2 * l1m1, C2 * l10, C4 * l00 - C5 * l20});
        }
    }
}

/*
 * Holds R.fraction ids, not the values themselves; the fractions are read at run time through
 * Android Resources. The private constructor keeps the class from being instantiated.
 */
package sdk;

import com.talrerel.osmose.android.maga.R;

/** The default image adjustment values (float fractions) of the 3D view. */
public final class ColorResources {
    public static final int inn_saturation_default_value = R.fraction.inn_saturation_default_value;
    public static final int inn_luminosity_default_value = R.fraction.inn_luminosity_default_value;
    public static final int inn_contrast_default_value = R.fraction.inn_contrast_default_value;

    private ColorResources() {
    }
}

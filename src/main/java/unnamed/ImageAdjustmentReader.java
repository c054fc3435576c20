/*
 * Reads one stored image adjustment (luminosity, contrast or saturation) from app preferences as a
 * one-argument function of a Context. It returns the stored float widened to a Double. The three
 * static instances fix the index at 0, 1 and 2, and each call reads the preference again, with
 * nothing kept here. A null context throws NullPointerException naming the parameter.
 */
package unnamed;

import android.content.Context;

import app.preferences2.AppPreferences;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ImageAdjustmentReader extends Lambda implements Function1 {
    public static final ImageAdjustmentReader luminosityKey = new ImageAdjustmentReader(0);
    public static final ImageAdjustmentReader contrastKey = new ImageAdjustmentReader(1);
    public static final ImageAdjustmentReader saturationKey = new ImageAdjustmentReader(2);
    public final int index;

    public ImageAdjustmentReader(int index) {
        super(1);
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        if (i == 0) {
            Context context = (Context) obj;
            if (context != null) {
                // Widening keeps the float's exact value, so a stored 0.1f comes back as
                // 0.10000000149011612, not 0.1.
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloatAppParameter(context, "LUMINOSITY_VALUE"));
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else if (i == 1) {
            Context context = (Context) obj;
            if (context != null) {
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloatAppParameter(context, "CONTRAST_VALUE"));
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else if (i == 2) {
            Context context = (Context) obj;
            if (context != null) {
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloatAppParameter(context, "SATURATION_VALUE"));
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else {
            // Indexes outside 0 to 2 throw NullPointerException; the static instances use only 0
            // to 2.
            throw null;
        }
    }
}

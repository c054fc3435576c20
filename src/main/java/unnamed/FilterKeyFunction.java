/*
 * Reads one float tuning parameter for a rotation or translation filter from AppPreferences, given
 * a Context. Each of the six shared instances fixes an index, and invoke maps that index to one
 * preference key. For example, index 0 reads TRANSLATION_FILTER_BETA and index 5 reads
 * TRANSLATION_FILTER_MINCUTOFF. A null Context throws a NullPointerException naming it, and any
 * index outside 0 to 5 also throws.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import app.preferences2.AppPreferences;

public final class FilterKeyFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    // Selects which preference key is read.
    public final int index;
    /**
     * Each field's name matches the key its index reads; for example, rotationMincutoff has index
     * 2 and reads ROTATION_FILTER_MINCUTOFF.
     */
    public static final FilterKeyFunction translationBeta = new FilterKeyFunction(0);
    public static final FilterKeyFunction translationDcutoff = new FilterKeyFunction(1);
    public static final FilterKeyFunction rotationMincutoff = new FilterKeyFunction(2);
    public static final FilterKeyFunction rotationBeta = new FilterKeyFunction(3);
    public static final FilterKeyFunction rotationDcutoff = new FilterKeyFunction(4);
    public static final FilterKeyFunction translationMincutoff = new FilterKeyFunction(5);

    public FilterKeyFunction(int index) {
        // super(1) declares that this lambda takes one argument, matching Function1.
        super(1);
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        // The parameter value is returned as an Object to satisfy the Function1 interface.
        switch (this.index) {
            case 0:
                Context context2 = (Context) obj;
                // The null check comes before the preference read, so no read happens for a null
                // Context.
                if (context2 == null) {
                    Intrinsics.throwJavaNpe("it");
                    throw null;
                }
                return AppPreferences.INSTANCE.getFloatAppParameter(context2, "TRANSLATION_FILTER_BETA");
            case 1:
                Context context3 = (Context) obj;
                if (context3 == null) {
                    Intrinsics.throwJavaNpe("it");
                    throw null;
                }
                return AppPreferences.INSTANCE.getFloatAppParameter(context3, "TRANSLATION_FILTER_DCUTOFF");
            case 2:
                Context context4 = (Context) obj;
                if (context4 == null) {
                    Intrinsics.throwJavaNpe("it");
                    throw null;
                }
                return AppPreferences.INSTANCE.getFloatAppParameter(context4, "ROTATION_FILTER_MINCUTOFF");
            case 3:
                Context context5 = (Context) obj;
                if (context5 == null) {
                    Intrinsics.throwJavaNpe("it");
                    throw null;
                }
                return AppPreferences.INSTANCE.getFloatAppParameter(context5, "ROTATION_FILTER_BETA");
            case 4:
                Context context6 = (Context) obj;
                if (context6 == null) {
                    Intrinsics.throwJavaNpe("it");
                    throw null;
                }
                return AppPreferences.INSTANCE.getFloatAppParameter(context6, "ROTATION_FILTER_DCUTOFF");
            case 5:
                Context context7 = (Context) obj;
                if (context7 == null) {
                    Intrinsics.throwJavaNpe("it");
                    throw null;
                }
                return AppPreferences.INSTANCE.getFloatAppParameter(context7, "TRANSLATION_FILTER_MINCUTOFF");
            default:
                throw null;
        }
    }
}

/*
 * Writes one screenshot or configurator setting to AppPreferences from a Context and a numeric
 * value. Each of the six shared instances fixes an index that invoke maps to a key. Index 0 writes
 * the output width and 1 the output height. Index 2 writes the horizontal view angle and 3 the
 * vertical view angle. Index 4 writes the initial zoom and 5 the FOV factor. The value can be any
 * Number; it is read as a double, then narrowed to float for the initial zoom and to int for every
 * other key. A null Context throws a NullPointerException naming it, an index outside 0 to 5 also
 * throws, and each completed write returns Unit.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import app.preferences2.AppPreferences;

public final class ScreenshotSettingsFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    // Selects which preference key is written.
    public final int index;
    /**
     * The fields are declared out of index order, but each name matches the key its index writes;
     * for example, fovFactor is 5 and writes SCREENSHOTATOR_FOV_FACTOR.
     */
    public static final ScreenshotSettingsFunction fovFactor = new ScreenshotSettingsFunction(5);
    public static final ScreenshotSettingsFunction initialZoom = new ScreenshotSettingsFunction(4);
    public static final ScreenshotSettingsFunction viewAngleVertical = new ScreenshotSettingsFunction(3);
    public static final ScreenshotSettingsFunction outputHeight = new ScreenshotSettingsFunction(1);
    public static final ScreenshotSettingsFunction viewAngleHorizontal = new ScreenshotSettingsFunction(2);
    public static final ScreenshotSettingsFunction outputWidth = new ScreenshotSettingsFunction(0);

    public ScreenshotSettingsFunction(int index) {
        super(2);
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0:
                Context context2 = (Context) obj;
                // The value is unboxed before the Context check, so a null value throws a
                // NullPointerException even with a valid Context, and a non-Number argument throws
                // ClassCastException.
                double doubleValue = ((Number) obj2).doubleValue();
                if (context2 != null) {
                    // The (int) cast truncates toward zero, so 1279.9 is stored as 1279 and -0.5
                    // as 0. Values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE,
                    // and NaN becomes 0.
                    AppPreferences.INSTANCE.setIntAppParameter(context2, "SCREENSHOTATOR_OUTPUT_WIDTH", (int) doubleValue);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("context");
                throw null;
            case 1:
                Context context3 = (Context) obj;
                double doubleValue2 = ((Number) obj2).doubleValue();
                if (context3 != null) {
                    AppPreferences.INSTANCE.setIntAppParameter(context3, "SCREENSHOTATOR_OUTPUT_HEIGHT", (int) doubleValue2);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("context");
                throw null;
            case 2:
                Context context4 = (Context) obj;
                double doubleValue3 = ((Number) obj2).doubleValue();
                if (context4 != null) {
                    AppPreferences.INSTANCE.setIntAppParameter(context4, "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL", (int) doubleValue3);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("context");
                throw null;
            case 3:
                Context context5 = (Context) obj;
                double doubleValue4 = ((Number) obj2).doubleValue();
                if (context5 != null) {
                    AppPreferences.INSTANCE.setIntAppParameter(context5, "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL", (int) doubleValue4);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("context");
                throw null;
            case 4:
                Context context6 = (Context) obj;
                double doubleValue5 = ((Number) obj2).doubleValue();
                if (context6 != null) {
                    // Only this key keeps a fractional part, narrowed to float, so 1.25 is stored
                    // as 1.25f.
                    AppPreferences.INSTANCE.setFloatAppParameter(context6, "CONFIGURATOR_INITIAL_ZOOM", (float) doubleValue5);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("context");
                throw null;
            case 5:
                Context context7 = (Context) obj;
                double doubleValue6 = ((Number) obj2).doubleValue();
                if (context7 != null) {
                    AppPreferences.INSTANCE.setIntAppParameter(context7, "SCREENSHOTATOR_FOV_FACTOR", (int) doubleValue6);
                    return kotlin.Unit.INSTANCE;
                }
                Intrinsics.throwJavaNpe("context");
                throw null;
            default:
                throw null;
        }
    }
}

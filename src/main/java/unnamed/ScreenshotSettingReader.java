/*
 * Reads one screenshot or configurator setting from app preferences as a one-argument function of
 * a Context, and always returns a Double. The six static instances fix the index: 0 is output
 * height, 1 horizontal view angle, 2 vertical view angle, 3 initial zoom, 4 field-of-view factor
 * and 5 output width. Index 3 reads a float preference and the others read ints, so every setting
 * comes back as one numeric type. A null context throws NullPointerException naming the parameter,
 * and any index outside 0 to 5 also throws.
 */
package unnamed;

import android.content.Context;

import app.preferences2.AppPreferences;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ScreenshotSettingReader extends Lambda implements Function1 {
    public static final ScreenshotSettingReader outputHeight = new ScreenshotSettingReader(0);
    public static final ScreenshotSettingReader viewAngleHorizontal = new ScreenshotSettingReader(1);
    public static final ScreenshotSettingReader viewAngleVertical = new ScreenshotSettingReader(2);
    public static final ScreenshotSettingReader initialZoom = new ScreenshotSettingReader(3);
    public static final ScreenshotSettingReader fovFactor = new ScreenshotSettingReader(4);
    public static final ScreenshotSettingReader outputWidth = new ScreenshotSettingReader(5);
    /**
     * Fixed per instance; it selects the preference key and whether that key is read as an int or
     * a float.
     */
    public final int index;

    public ScreenshotSettingReader(int index) {
        super(1);
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        if (i == 0) {
            Context context = (Context) obj;
            if (context != null) {
                // An int widens to a double exactly, so a stored height of 1080 returns 1080.0.
                return Double.valueOf((double) AppPreferences.INSTANCE.getIntAppParameter(context, "SCREENSHOTATOR_OUTPUT_HEIGHT"));
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else if (i == 1) {
            Context context = (Context) obj;
            if (context != null) {
                return Double.valueOf((double) AppPreferences.INSTANCE.getIntAppParameter(context, "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL"));
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else if (i == 2) {
            Context context = (Context) obj;
            if (context != null) {
                return Double.valueOf((double) AppPreferences.INSTANCE.getIntAppParameter(context, "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL"));
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else if (i == 3) {
            Context context = (Context) obj;
            if (context != null) {
                // This is the only float read in the class. A stored 1.5f returns exactly 1.5,
                // while a value such as 0.1f keeps float rounding digits once widened.
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloatAppParameter(context, "CONFIGURATOR_INITIAL_ZOOM"));
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else if (i == 4) {
            Context context = (Context) obj;
            if (context != null) {
                return Double.valueOf((double) AppPreferences.INSTANCE.getIntAppParameter(context, "SCREENSHOTATOR_FOV_FACTOR"));
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else if (i == 5) {
            Context context = (Context) obj;
            if (context != null) {
                // Output width is index 5, not next to height at index 0, so rely on the static
                // field names rather than index order to pair them.
                return Double.valueOf((double) AppPreferences.INSTANCE.getIntAppParameter(context, "SCREENSHOTATOR_OUTPUT_WIDTH"));
            }
            Intrinsics.throwJavaNpe("context");
            throw null;
        } else {
            // Indexes outside 0 to 5 throw NullPointerException.
            throw null;
        }
    }
}

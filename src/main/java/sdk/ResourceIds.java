/*
 * Each constant repeats an id of the app's generated R class so sdk and engine code can name it
 * here. All are R.id except the last three, which are R.dimen. ResourceProvider.axesPosition reads
 * those three as floats, and ResourceProvider.axisPosition resolves value ids such as the
 * furniture x, y and z ones to front, back or center.
 */
package sdk;

import com.talrerel.osmose.android.maga.R;

/** The screenshot settings: the modes offered for the dimensions and the overlay, and their defaults. */
public final class ResourceIds {
    public static final int inn_dimension_mode = R.id.inn_dimension_mode;
    public static final int inn_dimension_mode_none = R.id.inn_dimension_mode_none;
    public static final int inn_dimension_mode_classic = R.id.inn_dimension_mode_classic;
    public static final int inn_dimension_mode_cityfurniture = R.id.inn_dimension_mode_cityfurniture;
    public static final int inn_dimension_mode_pretty_lines = R.id.inn_dimension_mode_pretty_lines;
    /**
     * These are the two screenshot mode ids. The overlay one is followed by six choice ids that
     * share its prefix, none among them.
     */
    public static final int inn_screenshot_dimension_mode = R.id.inn_screenshot_dimension_mode;
    public static final int inn_screenshot_overlay_mode = R.id.inn_screenshot_overlay_mode;
    public static final int inn_screenshot_overlay_mode_none = R.id.inn_screenshot_overlay_mode_none;
    public static final int inn_screenshot_overlay_mode_customer_project = R.id.inn_screenshot_overlay_mode_customer_project;
    public static final int inn_screenshot_overlay_mode_furnitures = R.id.inn_screenshot_overlay_mode_furnitures;
    public static final int inn_screenshot_overlay_mode_furniture_themes = R.id.inn_screenshot_overlay_mode_furniture_themes;
    public static final int inn_screenshot_overlay_mode_shade_oriented = R.id.inn_screenshot_overlay_mode_shade_oriented;
    public static final int inn_screenshot_overlay_mode_simple_text = R.id.inn_screenshot_overlay_mode_simple_text;
    // The layout of the furniture models: marker center, axis positions, axes position
    public static final int inn_marker_position_value = R.id.inn_marker_position_value;
    /**
     * These are the nine marker position choices: center, then the eight compass points from n
     * clockwise to nw.
     */
    public static final int inn_marker_position_center = R.id.inn_marker_position_center;
    public static final int inn_marker_position_n = R.id.inn_marker_position_n;
    public static final int inn_marker_position_ne = R.id.inn_marker_position_ne;
    public static final int inn_marker_position_e = R.id.inn_marker_position_e;
    public static final int inn_marker_position_se = R.id.inn_marker_position_se;
    public static final int inn_marker_position_s = R.id.inn_marker_position_s;
    public static final int inn_marker_position_sw = R.id.inn_marker_position_sw;
    public static final int inn_marker_position_w = R.id.inn_marker_position_w;
    public static final int inn_marker_position_nw = R.id.inn_marker_position_nw;
    /**
     * ResourceProvider.axisPosition takes a value id such as these and resolves what it refers to.
     * It maps only front, back and center below; any other target throws IllegalArgumentException.
     */
    public static final int inn_furniture_position_x_value = R.id.inn_furniture_position_x_value;
    public static final int inn_furniture_position_y_value = R.id.inn_furniture_position_y_value;
    public static final int inn_furniture_position_z_value = R.id.inn_furniture_position_z_value;
    public static final int inn_furniture_position_front = R.id.inn_furniture_position_front;
    public static final int inn_furniture_position_back = R.id.inn_furniture_position_back;
    public static final int inn_furniture_position_center = R.id.inn_furniture_position_center;
    /**
     * Unlike the R.id entries above, these are R.dimen. ResourceProvider reads each as a float
     * through TypedValue, giving the x, y and z of axesPosition in that order.
     */
    public static final int inn_axes_position_x = R.dimen.inn_axes_position_x;
    public static final int inn_axes_position_y = R.dimen.inn_axes_position_y;
    public static final int inn_axes_position_z = R.dimen.inn_axes_position_z;

    private ResourceIds() {
    }
}

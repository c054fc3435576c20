package sdk;

import com.talrerel.osmose.android.maga.R;

/** The screenshot settings: the modes offered for the dimensions and the overlay, and their defaults. */
public final class ResourceIds {
    public static final int inn_dimension_mode = R.id.inn_dimension_mode;
    public static final int inn_dimension_mode_none = R.id.inn_dimension_mode_none;
    public static final int inn_dimension_mode_classic = R.id.inn_dimension_mode_classic;
    public static final int inn_dimension_mode_cityfurniture = R.id.inn_dimension_mode_cityfurniture;
    public static final int inn_dimension_mode_pretty_lines = R.id.inn_dimension_mode_pretty_lines;
    public static final int inn_screenshot_dimension_mode = R.id.inn_screenshot_dimension_mode;
    public static final int inn_screenshot_overlay_mode = R.id.inn_screenshot_overlay_mode;
    public static final int inn_screenshot_overlay_mode_none = R.id.inn_screenshot_overlay_mode_none;
    public static final int inn_screenshot_overlay_mode_customer_project = R.id.inn_screenshot_overlay_mode_customer_project;
    public static final int inn_screenshot_overlay_mode_furnitures = R.id.inn_screenshot_overlay_mode_furnitures;
    public static final int inn_screenshot_overlay_mode_furniture_themes = R.id.inn_screenshot_overlay_mode_furniture_themes;
    public static final int inn_screenshot_overlay_mode_shade_oriented = R.id.inn_screenshot_overlay_mode_shade_oriented;
    public static final int inn_screenshot_overlay_mode_simple_text = R.id.inn_screenshot_overlay_mode_simple_text;

    private ResourceIds() {
    }
}

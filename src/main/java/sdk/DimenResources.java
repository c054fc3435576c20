/*
 * Holds resource ids from R.integer, not the numbers themselves, which Android
 * Resources.getInteger gives at run time. The class cannot be instantiated.
 */
package sdk;

import com.talrerel.osmose.android.maga.R;

/** The integer settings defaults: configurations kept at once and the camera photo quality. */
public final class DimenResources {
    public static final int inn_configurator_maximum_configurations = R.integer.inn_configurator_maximum_configurations;
    public static final int inn_default_camera_quality = R.integer.inn_default_camera_quality;

    private DimenResources() {
    }
}

/*
 * Each constant repeats an id of the generated R.string class, so code in the sdk package can name
 * these strings through this class. There are seven refusal messages, one for each action that
 * needs a permission, followed by the money symbol and the folder name. The texts are read at run
 * time through Context.getString, and the private constructor blocks instances.
 */
package sdk;

import com.talrerel.osmose.android.maga.R;

/**
 * The string resources the shared settings and permission code reads: the permission refusal
 * messages, the default money symbol and the name of the app's folder in the shared storage.
 */
public final class PermissionStrings {
    public static final int permission_denied_write_project = R.string.permission_denied_write_project;
    public static final int permission_denied_read_project = R.string.permission_denied_read_project;
    public static final int permission_denied_camera_photo = R.string.permission_denied_camera_photo;
    public static final int permission_denied_write_screenshot = R.string.permission_denied_write_screenshot;
    public static final int permission_denied_write_file_report = R.string.permission_denied_write_file_report;
    public static final int permission_denied_camera = R.string.permission_denied_camera;
    public static final int permission_denied_camera_qrcode = R.string.permission_denied_camera_qrcode;
    public static final int inn_money_symbol = R.string.inn_money_symbol;
    public static final int subfolder = R.string.subfolder;

    private PermissionStrings() {
    }
}

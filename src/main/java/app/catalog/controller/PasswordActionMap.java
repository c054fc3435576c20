package app.catalog.controller;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

/** Case indexes for switches over password purposes and 3D modes, looked up by ordinal. */
public final class PasswordActionMap {
    /**
     * Purposes other than unlock and store mode read 0 and match no case.
     */
    public static final int[] PASSWORD_PURPOSE = new int[PasswordDialog.Purpose.values().length];
    public static final int[] MODE_3D;

    static {
        PASSWORD_PURPOSE[PasswordDialog.Purpose.PASSWORD_UNLOCK.ordinal()] = 1;
        PASSWORD_PURPOSE[PasswordDialog.Purpose.PASSWORD_STORE_MODE.ordinal()] = 2;
        // Sized by Mode3d; VIEWER, AR and SERVER_DEFAULT are 1 to 3, any other mode reads 0.
        MODE_3D = new int[Mode3d.values().length];
        MODE_3D[Mode3d.VIEWER.ordinal()] = 1;
        MODE_3D[Mode3d.AR.ordinal()] = 2;
        MODE_3D[Mode3d.SERVER_DEFAULT.ordinal()] = 3;
    }
}

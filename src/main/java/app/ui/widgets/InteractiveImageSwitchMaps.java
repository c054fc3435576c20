/*
 * Two LoadState case-number tables, each filled once at class initialisation. Each maps only some
 * constants, and an unmapped ordinal reads 0, so it reaches no numbered case.
 */
package app.ui.widgets;

import com.talrerel.osmose.android.util.views.InteractiveImageView;

public final class InteractiveImageSwitchMaps {
    public static final int[] LOAD_STATE_INIT_PENDING = new int[InteractiveImageView.LoadState.values().length];
    public static final int[] LOAD_STATE_LOADED;

    static {
        LOAD_STATE_INIT_PENDING[InteractiveImageView.LoadState.INIT.ordinal()] = 1;
        LOAD_STATE_INIT_PENDING[InteractiveImageView.LoadState.PENDING.ordinal()] = 2;
        // Only LOADED gets a number here, so INIT and PENDING read 0.
        LOAD_STATE_LOADED = new int[InteractiveImageView.LoadState.values().length];
        LOAD_STATE_LOADED[InteractiveImageView.LoadState.LOADED.ordinal()] = 1;
    }
}

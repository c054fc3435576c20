package app.splashscreen;

import catalog.logs.CameraError;

// Maps enum ordinals to the case indices used by switch statements.
public final class DisplayedSwitchMaps
{
    /**
     * DISPLAYED alone maps to 1; every other visibility constant reads 0.
     */
    public static final int[] visibilitySwitchMap = new int[CameraError.Visibility.values().length];

    static
    {
        visibilitySwitchMap[CameraError.Visibility.DISPLAYED.ordinal()] = 1;
    }
}

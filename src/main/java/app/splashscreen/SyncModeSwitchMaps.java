/*
 * Translates DataRequirement constants into case numbers by ordinal, filled once at class
 * initialization. REQUIRED_WITH_MINIMAL_DATA is 3 and REQUIRED_WITH_PHOTOS is 4, and any constant
 * not listed reads 0.
 */
package app.splashscreen;

import app.configuration.DataRequirement;

// Maps enum ordinals to the case indices used by switch statements.
public final class SyncModeSwitchMaps
{
    public static final int[] dataRequirementSwitchMap = new int[DataRequirement.values().length];

    static
    {
        dataRequirementSwitchMap[DataRequirement.ALL.ordinal()] = 1;
        dataRequirementSwitchMap[DataRequirement.REQUIRED.ordinal()] = 2;
        dataRequirementSwitchMap[DataRequirement.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 3;
        dataRequirementSwitchMap[DataRequirement.REQUIRED_WITH_PHOTOS.ordinal()] = 4;
    }
}

/*
 * Holds lookup tables that turn enum constants into case numbers for switch statements, keyed by
 * ordinal. Most tables cover SplashScreenActivity.DownloadState; the others cover DataRequirement,
 * SplashscreenDownloadMode and NetworkUtil.NetworkState. Each array is created by its field
 * initializer and filled by the static block right after it. Both run in textual order during
 * class initialization, so a table is complete before other code can read it. Numbers are local to
 * one table: PAUSED is 2 in downloadingPausedSwitchMap but 8 in allStatesSwitchMap.
 */
package app.splashscreen;

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;

import app.configuration.DataRequirement;
import app.ui.util.NetworkUtil;

// Maps enum ordinals to the case indices used by switch statements.
public final class SplashSwitchMaps
{
    /**
     * Numbers only DOWNLOADING and PAUSED. Every other DownloadState reads 0, the default for a
     * new int array, and so matches no numbered case.
     */
    public static final int[] downloadingPausedSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        downloadingPausedSwitchMap[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 1;
        downloadingPausedSwitchMap[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 2;
    }

    /**
     * Cases 1 to 4 follow the order of the assignments, not the ordinals. IDLE gives 1 whatever
     * its ordinal is, because the index is its ordinal and the stored value is the case number.
     */
    public static final int[] idleDownloadingPausedFinishedSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        idleDownloadingPausedFinishedSwitchMap[SplashScreenActivity.DownloadState.IDLE.ordinal()] = 1;
        idleDownloadingPausedFinishedSwitchMap[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 2;
        idleDownloadingPausedFinishedSwitchMap[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 3;
        idleDownloadingPausedFinishedSwitchMap[SplashScreenActivity.DownloadState.FINISHED.ordinal()] = 4;
    }

    /**
     * Credential states come first here and PAUSED is case 4. Because the length comes from
     * values(), no real DownloadState can index outside the array.
     */
    public static final int[] credentialsSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        credentialsSwitchMap[SplashScreenActivity.DownloadState.WAITING_CREDENTIALS.ordinal()] = 1;
        credentialsSwitchMap[SplashScreenActivity.DownloadState.DEFAULT_CREDENTIALS.ordinal()] = 2;
        credentialsSwitchMap[SplashScreenActivity.DownloadState.STORED_CREDENTIALS.ordinal()] = 3;
        credentialsSwitchMap[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 4;
    }

    public static final int[] downloadingPausedFinishedSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        downloadingPausedFinishedSwitchMap[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 1;
        downloadingPausedFinishedSwitchMap[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 2;
        downloadingPausedFinishedSwitchMap[SplashScreenActivity.DownloadState.FINISHED.ordinal()] = 3;
    }

    /**
     * WAITING_FOR_CONFIRMATION is case 1 here and also in confirmationNotUsableSwitchMap.
     * DOWNLOADING, however, is 2 here and 4 there, so a case number cannot be carried from one
     * table to another.
     */
    public static final int[] confirmationDownloadingPausedSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        confirmationDownloadingPausedSwitchMap[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 1;
        confirmationDownloadingPausedSwitchMap[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 2;
        confirmationDownloadingPausedSwitchMap[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 3;
    }

    public static final int[] confirmationNotUsableSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        confirmationNotUsableSwitchMap[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 1;
        confirmationNotUsableSwitchMap[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 2;
        confirmationNotUsableSwitchMap[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 3;
        confirmationNotUsableSwitchMap[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 4;
    }

    /**
     * REQUIRED_WITH_PHOTOS is 3 and REQUIRED_WITH_MINIMAL_DATA is 4 here, the reverse of
     * SyncModeSwitchMaps.dataRequirementSwitchMap, so the two tables are not interchangeable.
     */
    public static final int[] dataRequirementSwitchMap = new int[DataRequirement.values().length];

    static
    {
        dataRequirementSwitchMap[DataRequirement.ALL.ordinal()] = 1;
        dataRequirementSwitchMap[DataRequirement.REQUIRED.ordinal()] = 2;
        dataRequirementSwitchMap[DataRequirement.REQUIRED_WITH_PHOTOS.ordinal()] = 3;
        dataRequirementSwitchMap[DataRequirement.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 4;
    }

    /**
     * Only FORCE_UPDATE and OFFLINE_MODE get numbers; any other download mode reads 0.
     * downloadModeOtherSwitchMap below assigns the same two numbers.
     */
    public static final int[] downloadModeSwitchMap = new int[SplashScreenActivity.SplashscreenDownloadMode.values().length];

    static
    {
        downloadModeSwitchMap[SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE.ordinal()] = 1;
        downloadModeSwitchMap[SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE.ordinal()] = 2;
    }

    /**
     * NO_NETWORK is case 3 here. mobileOtherNetworkSwitchMap lists only MOBILE_CONNECTION and
     * OTHER, so in that table NO_NETWORK reads 0.
     */
    public static final int[] networkStateSwitchMap = new int[NetworkUtil.NetworkState.values().length];

    static
    {
        networkStateSwitchMap[NetworkUtil.NetworkState.MOBILE_CONNECTION.ordinal()] = 1;
        networkStateSwitchMap[NetworkUtil.NetworkState.OTHER.ordinal()] = 2;
        networkStateSwitchMap[NetworkUtil.NetworkState.NO_NETWORK.ordinal()] = 3;
    }

    /**
     * Holds credential states only, with DEFAULT_CREDENTIALS as 1. This order differs from
     * credentialsSwitchMap, where WAITING_CREDENTIALS is 1.
     */
    public static final int[] storedCredentialsSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        storedCredentialsSwitchMap[SplashScreenActivity.DownloadState.DEFAULT_CREDENTIALS.ordinal()] = 1;
        storedCredentialsSwitchMap[SplashScreenActivity.DownloadState.STORED_CREDENTIALS.ordinal()] = 2;
        storedCredentialsSwitchMap[SplashScreenActivity.DownloadState.WAITING_CREDENTIALS.ordinal()] = 3;
    }

    public static final int[] downloadModeOtherSwitchMap = new int[SplashScreenActivity.SplashscreenDownloadMode.values().length];

    static
    {
        downloadModeOtherSwitchMap[SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE.ordinal()] = 1;
        downloadModeOtherSwitchMap[SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE.ordinal()] = 2;
    }

    /**
     * IDLE, WAITING_FOR_CONFIRMATION and DOWNLOADING get 1 to 3. PAUSED and the credential states
     * are absent and read 0.
     */
    public static final int[] idleConfirmationDownloadingSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        idleConfirmationDownloadingSwitchMap[SplashScreenActivity.DownloadState.IDLE.ordinal()] = 1;
        idleConfirmationDownloadingSwitchMap[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 2;
        idleConfirmationDownloadingSwitchMap[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 3;
    }

    /**
     * Numbers eight states. IDLE is absent and so reads 0, while reverseStatesSwitchMap below
     * numbers nine states, with IDLE as 6.
     */
    public static final int[] allStatesSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        allStatesSwitchMap[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 1;
        allStatesSwitchMap[SplashScreenActivity.DownloadState.DEFAULT_CREDENTIALS.ordinal()] = 2;
        allStatesSwitchMap[SplashScreenActivity.DownloadState.WAITING_CREDENTIALS.ordinal()] = 3;
        allStatesSwitchMap[SplashScreenActivity.DownloadState.STORED_CREDENTIALS.ordinal()] = 4;
        allStatesSwitchMap[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 5;
        allStatesSwitchMap[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 6;
        allStatesSwitchMap[SplashScreenActivity.DownloadState.FINISHED.ordinal()] = 7;
        allStatesSwitchMap[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 8;
    }

    /**
     * Example: FINISHED reads reverseStatesSwitchMap[FINISHED.ordinal()] and gets 7, the same
     * number it has in allStatesSwitchMap. STORED_CREDENTIALS, by contrast, gets 8 here but 4
     * there.
     */
    public static final int[] reverseStatesSwitchMap = new int[SplashScreenActivity.DownloadState.values().length];

    static
    {
        reverseStatesSwitchMap[SplashScreenActivity.DownloadState.DEFAULT_CREDENTIALS.ordinal()] = 1;
        reverseStatesSwitchMap[SplashScreenActivity.DownloadState.DOWNLOADING.ordinal()] = 2;
        reverseStatesSwitchMap[SplashScreenActivity.DownloadState.PAUSED.ordinal()] = 3;
        reverseStatesSwitchMap[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION.ordinal()] = 4;
        reverseStatesSwitchMap[SplashScreenActivity.DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 5;
        reverseStatesSwitchMap[SplashScreenActivity.DownloadState.IDLE.ordinal()] = 6;
        reverseStatesSwitchMap[SplashScreenActivity.DownloadState.FINISHED.ordinal()] = 7;
        reverseStatesSwitchMap[SplashScreenActivity.DownloadState.STORED_CREDENTIALS.ordinal()] = 8;
        reverseStatesSwitchMap[SplashScreenActivity.DownloadState.WAITING_CREDENTIALS.ordinal()] = 9;
    }

    public static final int[] mobileOtherNetworkSwitchMap = new int[NetworkUtil.NetworkState.values().length];

    static
    {
        mobileOtherNetworkSwitchMap[NetworkUtil.NetworkState.MOBILE_CONNECTION.ordinal()] = 1;
        mobileOtherNetworkSwitchMap[NetworkUtil.NetworkState.OTHER.ordinal()] = 2;
    }
}

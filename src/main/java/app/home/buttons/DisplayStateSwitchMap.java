/*
 * Keeps four ordinal-indexed tables that number the HomeFragmentViewButtons.HomeFragmentState
 * constants. Each array is sized from values().length and filled once when the class initializes.
 * The tables differ only in which state gets which number, so a state can map to a different value
 * depending on the table it is read from.
 */
package app.home.buttons;

public final class DisplayStateSwitchMap {
    public static final int[] SWITCH_MAP_DISPLAY_STATE = new int[HomeFragmentViewButtons.HomeFragmentState.values().length];
    public static final int[] SWITCH_MAP_DISPLAY_STATE_2;
    public static final int[] SWITCH_MAP_DISPLAY_STATE_3;
    public static final int[] SWITCH_MAP_DISPLAY_STATE_4;

    static {
        SWITCH_MAP_DISPLAY_STATE[HomeFragmentViewButtons.HomeFragmentState.DEFAULT_STATE.ordinal()] = 1;
        SWITCH_MAP_DISPLAY_STATE[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY.ordinal()] = 2;
        SWITCH_MAP_DISPLAY_STATE[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY.ordinal()] = 3;
        // The second table swaps the two display states: DISPLAY_SECONDARY is 2 and
        // DISPLAY_PRIMARY is 3, the reverse of the first table, while DEFAULT_STATE stays 1.
        SWITCH_MAP_DISPLAY_STATE_2 = new int[HomeFragmentViewButtons.HomeFragmentState.values().length];
        SWITCH_MAP_DISPLAY_STATE_2[HomeFragmentViewButtons.HomeFragmentState.DEFAULT_STATE.ordinal()] = 1;
        SWITCH_MAP_DISPLAY_STATE_2[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY.ordinal()] = 2;
        SWITCH_MAP_DISPLAY_STATE_2[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY.ordinal()] = 3;
        // The third table matches the first entry for entry.
        SWITCH_MAP_DISPLAY_STATE_3 = new int[HomeFragmentViewButtons.HomeFragmentState.values().length];
        SWITCH_MAP_DISPLAY_STATE_3[HomeFragmentViewButtons.HomeFragmentState.DEFAULT_STATE.ordinal()] = 1;
        SWITCH_MAP_DISPLAY_STATE_3[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY.ordinal()] = 2;
        SWITCH_MAP_DISPLAY_STATE_3[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY.ordinal()] = 3;
        // The fourth table leaves DEFAULT_STATE unassigned, so it reads 0. DISPLAY_SECONDARY is 1
        // and DISPLAY_PRIMARY is 2.
        SWITCH_MAP_DISPLAY_STATE_4 = new int[HomeFragmentViewButtons.HomeFragmentState.values().length];
        SWITCH_MAP_DISPLAY_STATE_4[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_SECONDARY.ordinal()] = 1;
        SWITCH_MAP_DISPLAY_STATE_4[HomeFragmentViewButtons.HomeFragmentState.DISPLAY_PRIMARY.ordinal()] = 2;
    }
}

/*
 * Sets up five case-number tables over ViewPagerIconState when the class is first initialised.
 * Each table gives NO_ICONS, PREVIOUS_ICON, NEXT_ICON and ALL_ICONS distinct numbers from 1 to 4.
 * A switch can therefore branch on table[state.ordinal()], and each listed state reaches its own
 * case.
 */
package app.ui.arrows;

// Switch tables: each array numbers the icon modes in the order its switch lists the cases.
public final class NavigationSwitchMaps {
    /**
     * Sized by values().length, so any state's ordinal indexes in range; a state not assigned in a
     * table reads 0.
     */
    public static final int[] ICONS_MODE_FROM_NONE = new int[AlbumArrows.ViewPagerIconState.values().length];
    /**
     * Reverse of ICONS_MODE_FROM_NONE: ALL_ICONS reads 1 and NO_ICONS reads 4.
     */
    public static final int[] ICONS_MODE_FROM_ALL;
    /**
     * Order ALL_ICONS, NEXT_ICON, NO_ICONS, PREVIOUS_ICON; for example, NO_ICONS reads 3 here but
     * 1 in ICONS_MODE_FROM_NONE.
     */
    public static final int[] ICONS_MODE_ALL_NEXT_NONE;
    /**
     * Like ICONS_MODE_ALL_NEXT_NONE with NEXT_ICON and PREVIOUS_ICON swapped, so PREVIOUS_ICON
     * reads 2 and NEXT_ICON 4.
     */
    public static final int[] ICONS_MODE_ALL_PREVIOUS_NONE;
    /**
     * NEXT_ICON 1, PREVIOUS_ICON 2, NO_ICONS 3, ALL_ICONS 4.
     */
    public static final int[] ICONS_MODE_NEXT_PREVIOUS_NONE;

    static {
        ICONS_MODE_FROM_NONE[AlbumArrows.ViewPagerIconState.NO_ICONS.ordinal()] = 1;
        ICONS_MODE_FROM_NONE[AlbumArrows.ViewPagerIconState.PREVIOUS_ICON.ordinal()] = 2;
        ICONS_MODE_FROM_NONE[AlbumArrows.ViewPagerIconState.NEXT_ICON.ordinal()] = 3;
        ICONS_MODE_FROM_NONE[AlbumArrows.ViewPagerIconState.ALL_ICONS.ordinal()] = 4;
        ICONS_MODE_FROM_ALL = new int[AlbumArrows.ViewPagerIconState.values().length];
        ICONS_MODE_FROM_ALL[AlbumArrows.ViewPagerIconState.ALL_ICONS.ordinal()] = 1;
        ICONS_MODE_FROM_ALL[AlbumArrows.ViewPagerIconState.NEXT_ICON.ordinal()] = 2;
        ICONS_MODE_FROM_ALL[AlbumArrows.ViewPagerIconState.PREVIOUS_ICON.ordinal()] = 3;
        ICONS_MODE_FROM_ALL[AlbumArrows.ViewPagerIconState.NO_ICONS.ordinal()] = 4;
        ICONS_MODE_ALL_NEXT_NONE = new int[AlbumArrows.ViewPagerIconState.values().length];
        ICONS_MODE_ALL_NEXT_NONE[AlbumArrows.ViewPagerIconState.ALL_ICONS.ordinal()] = 1;
        ICONS_MODE_ALL_NEXT_NONE[AlbumArrows.ViewPagerIconState.NEXT_ICON.ordinal()] = 2;
        ICONS_MODE_ALL_NEXT_NONE[AlbumArrows.ViewPagerIconState.NO_ICONS.ordinal()] = 3;
        ICONS_MODE_ALL_NEXT_NONE[AlbumArrows.ViewPagerIconState.PREVIOUS_ICON.ordinal()] = 4;
        ICONS_MODE_ALL_PREVIOUS_NONE = new int[AlbumArrows.ViewPagerIconState.values().length];
        ICONS_MODE_ALL_PREVIOUS_NONE[AlbumArrows.ViewPagerIconState.ALL_ICONS.ordinal()] = 1;
        ICONS_MODE_ALL_PREVIOUS_NONE[AlbumArrows.ViewPagerIconState.PREVIOUS_ICON.ordinal()] = 2;
        ICONS_MODE_ALL_PREVIOUS_NONE[AlbumArrows.ViewPagerIconState.NO_ICONS.ordinal()] = 3;
        ICONS_MODE_ALL_PREVIOUS_NONE[AlbumArrows.ViewPagerIconState.NEXT_ICON.ordinal()] = 4;
        ICONS_MODE_NEXT_PREVIOUS_NONE = new int[AlbumArrows.ViewPagerIconState.values().length];
        ICONS_MODE_NEXT_PREVIOUS_NONE[AlbumArrows.ViewPagerIconState.NEXT_ICON.ordinal()] = 1;
        ICONS_MODE_NEXT_PREVIOUS_NONE[AlbumArrows.ViewPagerIconState.PREVIOUS_ICON.ordinal()] = 2;
        ICONS_MODE_NEXT_PREVIOUS_NONE[AlbumArrows.ViewPagerIconState.NO_ICONS.ordinal()] = 3;
        ICONS_MODE_NEXT_PREVIOUS_NONE[AlbumArrows.ViewPagerIconState.ALL_ICONS.ordinal()] = 4;
    }
}

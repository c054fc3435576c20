package app.chooser.actions;

import app.catalog.categories.ConfiguratorHelper.ChooserPreload.PartChooserMode;
import app.catalog.categories.ConfiguratorHelper.ConfigurationType;

/**
 * Ordinal lookup tables used by switch statements over configuration filter targets and tabs.
 */
public final class AccessorySwitchMap {
    /**
     * Each table gets its own array of values().length entries, which covers every ordinal.
     */
    public static final int[] SWITCH_MAP_TARGET = new int[PartChooserMode.values().length];
    public static final int[] SWITCH_MAP_TARGET_2;
    public static final int[] SWITCH_MAP_TARGET_3;
    public static final int[] SWITCH_MAP_TAB;
    public static final int[] SWITCH_MAP_TAB_2;
    public static final int[] SWITCH_MAP_TAB_3;

    static {
        // The first Target table lists BOTH last, as 5. The two tables that follow list BOTH
        // first, as 1. For example, ACCESSORIES is 1 here but 2 in SWITCH_MAP_TARGET_2.
        SWITCH_MAP_TARGET[PartChooserMode.ACCESSORIES.ordinal()] = 1;
        SWITCH_MAP_TARGET[PartChooserMode.ACCESSORY_SHADES.ordinal()] = 2;
        SWITCH_MAP_TARGET[PartChooserMode.STRUCTURE_SHADES.ordinal()] = 3;
        SWITCH_MAP_TARGET[PartChooserMode.THEMES.ordinal()] = 4;
        SWITCH_MAP_TARGET[PartChooserMode.BOTH.ordinal()] = 5;
        // SWITCH_MAP_TARGET_2 and SWITCH_MAP_TARGET_3 share one numbering: BOTH 1, ACCESSORIES 2, ACCESSORY_SHADES 3,
        // STRUCTURE_SHADES 4, THEMES 5.
        SWITCH_MAP_TARGET_2 = new int[PartChooserMode.values().length];
        SWITCH_MAP_TARGET_2[PartChooserMode.BOTH.ordinal()] = 1;
        SWITCH_MAP_TARGET_2[PartChooserMode.ACCESSORIES.ordinal()] = 2;
        SWITCH_MAP_TARGET_2[PartChooserMode.ACCESSORY_SHADES.ordinal()] = 3;
        SWITCH_MAP_TARGET_2[PartChooserMode.STRUCTURE_SHADES.ordinal()] = 4;
        SWITCH_MAP_TARGET_2[PartChooserMode.THEMES.ordinal()] = 5;
        SWITCH_MAP_TARGET_3 = new int[PartChooserMode.values().length];
        SWITCH_MAP_TARGET_3[PartChooserMode.BOTH.ordinal()] = 1;
        SWITCH_MAP_TARGET_3[PartChooserMode.ACCESSORIES.ordinal()] = 2;
        SWITCH_MAP_TARGET_3[PartChooserMode.ACCESSORY_SHADES.ordinal()] = 3;
        SWITCH_MAP_TARGET_3[PartChooserMode.STRUCTURE_SHADES.ordinal()] = 4;
        SWITCH_MAP_TARGET_3[PartChooserMode.THEMES.ordinal()] = 5;
        // The Tab table puts THEMES at 2 and SHADES at 3. SWITCH_MAP_TAB_2 and SWITCH_MAP_TAB_3 swap them, with SHADES at
        // 2 and THEMES at 3. A switch is only correct against the table its case numbers were
        // written for.
        SWITCH_MAP_TAB = new int[ConfigurationType.values().length];
        SWITCH_MAP_TAB[ConfigurationType.ACCESSORIES.ordinal()] = 1;
        SWITCH_MAP_TAB[ConfigurationType.THEMES.ordinal()] = 2;
        SWITCH_MAP_TAB[ConfigurationType.SHADES.ordinal()] = 3;
        // SWITCH_MAP_TAB_2 and SWITCH_MAP_TAB_3 use the same numbering in distinct arrays. Changing one table leaves the
        // others unchanged.
        SWITCH_MAP_TAB_2 = new int[ConfigurationType.values().length];
        SWITCH_MAP_TAB_2[ConfigurationType.ACCESSORIES.ordinal()] = 1;
        SWITCH_MAP_TAB_2[ConfigurationType.SHADES.ordinal()] = 2;
        SWITCH_MAP_TAB_2[ConfigurationType.THEMES.ordinal()] = 3;
        // A Tab constant added later, and left off these lines, maps to 0 in all three tables and
        // goes to the default branch.
        SWITCH_MAP_TAB_3 = new int[ConfigurationType.values().length];
        SWITCH_MAP_TAB_3[ConfigurationType.ACCESSORIES.ordinal()] = 1;
        SWITCH_MAP_TAB_3[ConfigurationType.SHADES.ordinal()] = 2;
        SWITCH_MAP_TAB_3[ConfigurationType.THEMES.ordinal()] = 3;
    }
}

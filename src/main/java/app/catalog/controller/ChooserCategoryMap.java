/*
 * Holds case tables indexed by ordinal over three enums: ConfigurationType for the numbered
 * category tables, ControllerPlacement for CHOOSER_LOCATION and PartLoadingInfo.Target for
 * ENTRY_KIND. The static block allocates and fills each table once, when the class initializes. A
 * caller reads table[constant.ordinal()] with a constant of that table's own enum and switches on
 * the result. Every table is sized from its enum's values(), so each ordinal indexes it, and
 * constants left unassigned read 0.
 */
package app.catalog.controller;

import app.catalog.categories.ConfiguratorHelper;
import app.fields.switches.BaseController;

/** Case indexes for switches over chooser categories, entry kinds and chooser locations, looked up by ordinal. */
public final class ChooserCategoryMap {
    /**
     * FIRST_CATEGORY is created in its field initializer, which runs before the static block
     * because it comes first in the source, so the writes below find the array already allocated.
     * The other tables are blank finals that the block must assign exactly once.
     */
    public static final int[] FIRST_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
    public static final int[] SECOND_CATEGORY;
    public static final int[] CHOOSER_LOCATION;
    public static final int[] THIRD_CATEGORY;
    public static final int[] ENTRY_KIND;
    public static final int[] FOURTH_CATEGORY;
    public static final int[] FIFTH_CATEGORY;
    public static final int[] SIXTH_CATEGORY;
    public static final int[] SEVENTH_CATEGORY;
    public static final int[] EIGHTH_CATEGORY;
    public static final int[] ACCESSORIES_CATEGORY;
    public static final int[] LAST_CATEGORY;

    static {
        // ACCESSORIES maps to 1, SHADES to 2 and THEMES to 3, and any ConfigurationType constant
        // not listed stays 0.
        FIRST_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        FIRST_CATEGORY[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        FIRST_CATEGORY[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        SECOND_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
        // SECOND_CATEGORY holds the same 1, 2, 3 mapping as FIRST_CATEGORY in its own array, as do
        // THIRD through EIGHTH and LAST_CATEGORY, so changing one numbering does not carry over to
        // the others.
        SECOND_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        SECOND_CATEGORY[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        SECOND_CATEGORY[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        // Indexed by BaseController.ControllerPlacement, not Category, so it must be sized and read with a
        // Location ordinal.
        CHOOSER_LOCATION = new int[BaseController.ControllerPlacement.values().length];
        CHOOSER_LOCATION[BaseController.ControllerPlacement.CHOOSER_ACCESSORIES.ordinal()] = 1;
        CHOOSER_LOCATION[BaseController.ControllerPlacement.CHOOSER_SHADES.ordinal()] = 2;
        CHOOSER_LOCATION[BaseController.ControllerPlacement.CHOOSER_THEMES.ordinal()] = 3;
        // CHOOSER_TARGETS gets case 4, one past the three category choosers.
        CHOOSER_LOCATION[BaseController.ControllerPlacement.CHOOSER_TARGETS.ordinal()] = 4;
        THIRD_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
        THIRD_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        THIRD_CATEGORY[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        THIRD_CATEGORY[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        // ENTRY_KIND is sized and indexed by PartLoadingInfo.Target: ACCESSORY reads 1 and
        // STRUCTURE reads 2.
        ENTRY_KIND = new int[ConfiguratorHelper.PartLoadingInfo.Target.values().length];
        ENTRY_KIND[ConfiguratorHelper.PartLoadingInfo.Target.ACCESSORY.ordinal()] = 1;
        ENTRY_KIND[ConfiguratorHelper.PartLoadingInfo.Target.STRUCTURE.ordinal()] = 2;
        FOURTH_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
        FOURTH_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        FOURTH_CATEGORY[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        FOURTH_CATEGORY[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        FIFTH_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
        FIFTH_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        FIFTH_CATEGORY[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        FIFTH_CATEGORY[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        SIXTH_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
        SIXTH_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        SIXTH_CATEGORY[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        SIXTH_CATEGORY[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        SEVENTH_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
        SEVENTH_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        SEVENTH_CATEGORY[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        SEVENTH_CATEGORY[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        EIGHTH_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
        EIGHTH_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        EIGHTH_CATEGORY[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        EIGHTH_CATEGORY[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
        // ACCESSORIES_CATEGORY lists only ACCESSORIES, so SHADES and THEMES read 0 here, unlike in
        // the other category tables.
        ACCESSORIES_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
        ACCESSORIES_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        LAST_CATEGORY = new int[ConfiguratorHelper.ConfigurationType.values().length];
        LAST_CATEGORY[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
        LAST_CATEGORY[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
        LAST_CATEGORY[ConfiguratorHelper.ConfigurationType.THEMES.ordinal()] = 3;
    }
}

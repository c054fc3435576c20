/*
 * Numbers HomeController.ButtonBindingType constants in two ordinal-indexed tables, built once
 * when the class initializes. Any constant left out of a table reads 0 there.
 */
package app.home.buttons;

import app.fields.switches.HomeController;

public final class SectionSwitchMap {
    public static final int[] SWITCH_MAP_SECTION = new int[HomeController.ButtonBindingType.values().length];
    public static final int[] SWITCH_MAP_SECTION_2;

    static {
        SWITCH_MAP_SECTION[HomeController.ButtonBindingType.CATALOGS.ordinal()] = 1;
        SWITCH_MAP_SECTION[HomeController.ButtonBindingType.MAIN_CATEGORIES.ordinal()] = 2;
        SWITCH_MAP_SECTION[HomeController.ButtonBindingType.BOUND_CATEGORY.ordinal()] = 3;
        SWITCH_MAP_SECTION[HomeController.ButtonBindingType.SPRINGBOARD.ordinal()] = 4;
        // The second table has its own numbering: BOUND_CATEGORY is 2 here but 3 in the first
        // table. CATALOGS, MAIN_CATEGORIES and SPRINGBOARD read 0 here, and SLIDES reads 0 in the
        // first table.
        SWITCH_MAP_SECTION_2 = new int[HomeController.ButtonBindingType.values().length];
        SWITCH_MAP_SECTION_2[HomeController.ButtonBindingType.SLIDES.ordinal()] = 1;
        SWITCH_MAP_SECTION_2[HomeController.ButtonBindingType.BOUND_CATEGORY.ordinal()] = 2;
    }
}

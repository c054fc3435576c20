/*
 * Holds two lookup tables from HomeController.HomePageStyle constants to the numbers 1 to 6,
 * indexed by ordinal and filled once in the static initializer. Each slot is found through
 * ordinal() when the class initializes, so a number stays with its named constant even if the enum
 * is reordered.
 */
package app.home.buttons;

import app.fields.switches.HomeController;

public final class BrandSwitchMap {
    public static final int[] SWITCH_MAP_BRAND_TYPES = new int[HomeController.HomePageStyle.values().length];
    public static final int[] SWITCH_MAP_BRAND_TYPES_2;

    static {
        SWITCH_MAP_BRAND_TYPES[HomeController.HomePageStyle.BOBOCHIC.ordinal()] = 1;
        SWITCH_MAP_BRAND_TYPES[HomeController.HomePageStyle.LUIS_SILVA.ordinal()] = 2;
        SWITCH_MAP_BRAND_TYPES[HomeController.HomePageStyle.MAISONS_DU_MONDE.ordinal()] = 3;
        SWITCH_MAP_BRAND_TYPES[HomeController.HomePageStyle.MECAZZA.ordinal()] = 4;
        SWITCH_MAP_BRAND_TYPES[HomeController.HomePageStyle.ROCHE_BOBOIS.ordinal()] = 5;
        SWITCH_MAP_BRAND_TYPES[HomeController.HomePageStyle.STRESSLESS.ordinal()] = 6;
        // The second table repeats the first number for number, so a style reads the same value
        // from either. A style added to the enum without an entry reads 0 in both.
        SWITCH_MAP_BRAND_TYPES_2 = new int[HomeController.HomePageStyle.values().length];
        SWITCH_MAP_BRAND_TYPES_2[HomeController.HomePageStyle.BOBOCHIC.ordinal()] = 1;
        SWITCH_MAP_BRAND_TYPES_2[HomeController.HomePageStyle.LUIS_SILVA.ordinal()] = 2;
        SWITCH_MAP_BRAND_TYPES_2[HomeController.HomePageStyle.MAISONS_DU_MONDE.ordinal()] = 3;
        SWITCH_MAP_BRAND_TYPES_2[HomeController.HomePageStyle.MECAZZA.ordinal()] = 4;
        SWITCH_MAP_BRAND_TYPES_2[HomeController.HomePageStyle.ROCHE_BOBOIS.ordinal()] = 5;
        SWITCH_MAP_BRAND_TYPES_2[HomeController.HomePageStyle.STRESSLESS.ordinal()] = 6;
    }
}

/*
 * Builds, once per class initialization, an int table indexed by the ordinal of each Strings enum
 * constant, and gives the listed constants the consecutive numbers 1 through 81 in the order
 * written. A caller can read SWITCH_MAP_STRINGS[s.ordinal()] and branch on a small, fixed integer
 * instead of the raw ordinal. The branch numbers therefore depend on this list, not on the
 * declaration order inside Strings. Constants left out of the list keep the array's default of 0,
 * which no listed entry uses.
 */
package app.configurator.android;

import com.talrerel.osmose.core.model.enums.application.Strings;

/**
 * Switch lookup table mapping each {@link Strings} constant's ordinal to its case index.
 */
public final class StringsOrdinalMap {
    /**
     * The size comes from Strings.values().length, so there is exactly one slot per enum constant
     * and every valid ordinal is in range. A constant added to Strings later gets a slot that
     * stays 0 until a line below assigns it. Looking up a null constant throws
     * NullPointerException at the ordinal() call, before the array is touched.
     */
    public static final int[] SWITCH_MAP_STRINGS = new int[Strings.values().length];

    static {
        // The static block runs when the class is initialized, before any outside code can read
        // the table, so every read sees the filled values. Each line writes the slot for the
        // ordinal the constant has in the loaded Strings class, so the mapping stays correct even
        // if constants in Strings are reordered; BAD_VERSION lands on 1 whatever its ordinal.
        // Removing a listed constant from Strings would make this class fail to compile.
        SWITCH_MAP_STRINGS[Strings.BAD_VERSION.ordinal()] = 1;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_CONTACT.ordinal()] = 2;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_CONFIG_HEADER.ordinal()] = 3;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_COURTESY.ordinal()] = 4;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_INTRODUCTION.ordinal()] = 5;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_INTRODUCTION_BIS.ordinal()] = 6;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_PARAMETRIC_TITLE.ordinal()] = 7;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_PARAMETRIC_DEPTH.ordinal()] = 8;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT.ordinal()] = 9;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_PARAMETRIC_HEIGHT.ordinal()] = 10;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_PARAMETRIC_UNITS.ordinal()] = 11;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_PARAMETRIC_WIDTH.ordinal()] = 12;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_PRICE_INDICATIVE.ordinal()] = 13;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_PRICE_TOTAL.ordinal()] = 14;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES.ordinal()] = 15;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_QUANTITY.ordinal()] = 16;
        SWITCH_MAP_STRINGS[Strings.CART_EMAIL_SUBJECT.ordinal()] = 17;
        SWITCH_MAP_STRINGS[Strings.CATALOG_DEFAULT_DIMENSION_X.ordinal()] = 18;
        SWITCH_MAP_STRINGS[Strings.CATALOG_DEFAULT_DIMENSION_Y.ordinal()] = 19;
        SWITCH_MAP_STRINGS[Strings.CATALOG_DEFAULT_DIMENSION_Z.ordinal()] = 20;
        // As a worked example, whatever position COLON holds among the constants, the slot at
        // COLON.ordinal() holds 21, so a branch written for 21 handles COLON.
        SWITCH_MAP_STRINGS[Strings.COLON.ordinal()] = 21;
        SWITCH_MAP_STRINGS[Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER.ordinal()] = 22;
        SWITCH_MAP_STRINGS[Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE.ordinal()] = 23;
        SWITCH_MAP_STRINGS[Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE.ordinal()] = 24;
        SWITCH_MAP_STRINGS[Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE.ordinal()] = 25;
        SWITCH_MAP_STRINGS[Strings.CONFIGURATOR_N_PRODUCTS.ordinal()] = 26;
        SWITCH_MAP_STRINGS[Strings.CONFIGURATOR_SELECTION_MULTIPLE.ordinal()] = 27;
        SWITCH_MAP_STRINGS[Strings.CURRENCY_DEFAULT.ordinal()] = 28;
        SWITCH_MAP_STRINGS[Strings.CREDENTIALS_AUTOLOG.ordinal()] = 29;
        SWITCH_MAP_STRINGS[Strings.ERROR_CAPTURE_CREATION.ordinal()] = 30;
        SWITCH_MAP_STRINGS[Strings.ERROR_GENERIC.ordinal()] = 31;
        SWITCH_MAP_STRINGS[Strings.ERROR_MASK_CREATION.ordinal()] = 32;
        SWITCH_MAP_STRINGS[Strings.ERROR_NO_MARKER.ordinal()] = 33;
        SWITCH_MAP_STRINGS[Strings.ERROR_NO_MODEL.ordinal()] = 34;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_ACCESSORY.ordinal()] = 35;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_ACCESSORY_NO_ROOM.ordinal()] = 36;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_ELEMENT.ordinal()] = 37;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_ELEMENT_DOWNLOAD.ordinal()] = 38;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE.ordinal()] = 39;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_MODEL.ordinal()] = 40;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_MODEL_DOWNLOAD.ordinal()] = 41;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE.ordinal()] = 42;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_MODEL_NO_ROOM.ordinal()] = 43;
        SWITCH_MAP_STRINGS[Strings.ERROR_ON_MODEL_REMOVE.ordinal()] = 44;
        SWITCH_MAP_STRINGS[Strings.ERROR_PROJECT_INVALID.ordinal()] = 45;
        // The numbers follow this listing, not the alphabet: ERROR_PROJECT_INVALID takes 45 and
        // ERROR_PROJECT_DELETED takes the next value, 46, even though DELETED sorts first.
        SWITCH_MAP_STRINGS[Strings.ERROR_PROJECT_DELETED.ordinal()] = 46;
        SWITCH_MAP_STRINGS[Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE.ordinal()] = 47;
        SWITCH_MAP_STRINGS[Strings.ERROR_PROJECT_VERSION_UNREADABLE.ordinal()] = 48;
        SWITCH_MAP_STRINGS[Strings.ERROR_SCREENSHOT_CREATION.ordinal()] = 49;
        SWITCH_MAP_STRINGS[Strings.ERROR_WEB_LINK_MISSING.ordinal()] = 50;
        SWITCH_MAP_STRINGS[Strings.ERROR_WHITE_PAGE_DETECTION.ordinal()] = 51;
        SWITCH_MAP_STRINGS[Strings.ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS.ordinal()] = 52;
        SWITCH_MAP_STRINGS[Strings.FURNITURE_MAX_LOAD_TITLE_KG.ordinal()] = 53;
        SWITCH_MAP_STRINGS[Strings.FURNITURE_MAX_LOAD_TITLE_LB.ordinal()] = 54;
        SWITCH_MAP_STRINGS[Strings.FURNITURE_WEIGHT_UNIT_KG.ordinal()] = 55;
        SWITCH_MAP_STRINGS[Strings.FURNITURE_WEIGHT_UNIT_LB.ordinal()] = 56;
        SWITCH_MAP_STRINGS[Strings.LANGUAGE_CODE.ordinal()] = 57;
        SWITCH_MAP_STRINGS[Strings.NO_POI_TTLE.ordinal()] = 58;
        SWITCH_MAP_STRINGS[Strings.NO_POI_DESCRIPTION.ordinal()] = 59;
        SWITCH_MAP_STRINGS[Strings.PART_CHOOSER_ACCESSORY_TITLE.ordinal()] = 60;
        SWITCH_MAP_STRINGS[Strings.PART_CHOOSER_DEFAULT_CATEGORY.ordinal()] = 61;
        SWITCH_MAP_STRINGS[Strings.PART_CHOOSER_THEME_TITLE.ordinal()] = 62;
        SWITCH_MAP_STRINGS[Strings.PROJECT_DEFAULT_NAME.ordinal()] = 63;
        SWITCH_MAP_STRINGS[Strings.RECAP_ACCESSORY_HEADER.ordinal()] = 64;
        SWITCH_MAP_STRINGS[Strings.RECAP_BASE_PRICE.ordinal()] = 65;
        SWITCH_MAP_STRINGS[Strings.RECAP_REFERENCE.ordinal()] = 66;
        SWITCH_MAP_STRINGS[Strings.RECAP_ON.ordinal()] = 67;
        SWITCH_MAP_STRINGS[Strings.RECAP_SHORT_REFERENCE.ordinal()] = 68;
        SWITCH_MAP_STRINGS[Strings.RECAP_OPAQUE.ordinal()] = 69;
        SWITCH_MAP_STRINGS[Strings.RECAP_ROTATED.ordinal()] = 70;
        SWITCH_MAP_STRINGS[Strings.RECAP_SHADE_HEADER.ordinal()] = 71;
        SWITCH_MAP_STRINGS[Strings.RECAP_ASSEMBLY_THEME_HEADER.ordinal()] = 72;
        SWITCH_MAP_STRINGS[Strings.RECAP_THEME_HEADER.ordinal()] = 73;
        SWITCH_MAP_STRINGS[Strings.SCREENSHOT_OVERLAY.ordinal()] = 74;
        SWITCH_MAP_STRINGS[Strings.SCREENSHOT_PROJECT_CUSTOMER.ordinal()] = 75;
        SWITCH_MAP_STRINGS[Strings.SCREENSHOT_PROJECT_LOGIN.ordinal()] = 76;
        // The two SCREENSHOTATOR_EMPTY entries are separate constants with separate values, 77 and
        // 78, so code that branches on them treats them apart.
        SWITCH_MAP_STRINGS[Strings.SCREENSHOTATOR_EMPTY_G3DJ.ordinal()] = 77;
        SWITCH_MAP_STRINGS[Strings.SCREENSHOTATOR_EMPTY_I3DB.ordinal()] = 78;
        SWITCH_MAP_STRINGS[Strings.SEARCH_ITEM_ALL.ordinal()] = 79;
        SWITCH_MAP_STRINGS[Strings.SEARCH_STRING_LABEL.ordinal()] = 80;
        // This last assignment, 81, is the highest value in the table; with the default 0 for
        // unlisted constants, every entry falls in the range 0 to 81. If a constant were listed
        // twice, the later line would overwrite the earlier value.
        SWITCH_MAP_STRINGS[Strings.SENTENCE_ECOTAX.ordinal()] = 81;
    }
}

package app.configurator.android;

import com.talrerel.osmose.core.model.enums.application.Strings;

/**
 * Switch lookup table mapping each {@link Strings} constant's ordinal to its case index.
 */
public final class StringsOrdinalMap {
    /**
     * Sized from Strings.values() at class initialisation, so the array always has one slot per
     * constant that exists at run time, even if the enum gained constants after this table was
     * written. Indexing by ordinal() therefore never goes out of bounds for any Strings value.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings = new int[Strings.values().length];

    static {
        // Every slot not assigned below keeps Java's default of 0, and no case index here is 0. A
        // switch reading this table sees 0 for a constant missing from the list and falls through
        // to its default branch instead of matching any case. Case numbers start at 1 so that 0
        // stays free to mean "not listed".
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.BAD_VERSION.ordinal()] = 1;
        // Entries are keyed by ordinal() at run time rather than by a fixed position, so
        // reordering the Strings enum does not shift these mappings. Renaming or removing a
        // constant listed here makes this class fail to compile, or fail to link if it is not
        // rebuilt along with the enum.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_CONTACT.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_CONFIG_HEADER.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_COURTESY.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_INTRODUCTION.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_INTRODUCTION_BIS.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_TITLE.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_DEPTH.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_HEIGHT.ordinal()] = 10;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_UNITS.ordinal()] = 11;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PARAMETRIC_WIDTH.ordinal()] = 12;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PRICE_INDICATIVE.ordinal()] = 13;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PRICE_TOTAL.ordinal()] = 14;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES.ordinal()] = 15;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_QUANTITY.ordinal()] = 16;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CART_EMAIL_SUBJECT.ordinal()] = 17;
        // The case indices run 1 through 81 in the order the constants are listed, one per
        // constant with no gaps or repeats. A switch using this table depends on each number
        // meaning the same constant, so changing a number here changes which branch that constant
        // takes. For example, swapping 18 and 19 would send CATALOG_DEFAULT_DIMENSION_X to the
        // branch written for CATALOG_DEFAULT_DIMENSION_Y.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CATALOG_DEFAULT_DIMENSION_X.ordinal()] = 18;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CATALOG_DEFAULT_DIMENSION_Y.ordinal()] = 19;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CATALOG_DEFAULT_DIMENSION_Z.ordinal()] = 20;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.COLON.ordinal()] = 21;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER.ordinal()] = 22;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE.ordinal()] = 23;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE.ordinal()] = 24;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE.ordinal()] = 25;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_N_PRODUCTS.ordinal()] = 26;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CONFIGURATOR_SELECTION_MULTIPLE.ordinal()] = 27;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CURRENCY_DEFAULT.ordinal()] = 28;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.CREDENTIALS_AUTOLOG.ordinal()] = 29;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_CAPTURE_CREATION.ordinal()] = 30;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_GENERIC.ordinal()] = 31;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_MASK_CREATION.ordinal()] = 32;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_NO_MARKER.ordinal()] = 33;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_NO_MODEL.ordinal()] = 34;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ACCESSORY.ordinal()] = 35;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ACCESSORY_NO_ROOM.ordinal()] = 36;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ELEMENT.ordinal()] = 37;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ELEMENT_DOWNLOAD.ordinal()] = 38;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE.ordinal()] = 39;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL.ordinal()] = 40;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL_DOWNLOAD.ordinal()] = 41;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE.ordinal()] = 42;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL_NO_ROOM.ordinal()] = 43;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_ON_MODEL_REMOVE.ordinal()] = 44;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_PROJECT_INVALID.ordinal()] = 45;
        // The constant name is used exactly as the enum declares it; it must match that spelling
        // for the lookup to resolve.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_PROJECT_DELETED.ordinal()] = 46;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE.ordinal()] = 47;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_PROJECT_VERSION_UNREADABLE.ordinal()] = 48;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_SCREENSHOT_CREATION.ordinal()] = 49;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_WEB_LINK_MISSING.ordinal()] = 50;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_WHITE_PAGE_DETECTION.ordinal()] = 51;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS.ordinal()] = 52;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_MAX_LOAD_TITLE_KG.ordinal()] = 53;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_MAX_LOAD_TITLE_LB.ordinal()] = 54;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_WEIGHT_UNIT_KG.ordinal()] = 55;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.FURNITURE_WEIGHT_UNIT_LB.ordinal()] = 56;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.LANGUAGE_CODE.ordinal()] = 57;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.NO_POI_TTLE.ordinal()] = 58;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.NO_POI_DESCRIPTION.ordinal()] = 59;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.PART_CHOOSER_ACCESSORY_TITLE.ordinal()] = 60;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.PART_CHOOSER_DEFAULT_CATEGORY.ordinal()] = 61;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.PART_CHOOSER_THEME_TITLE.ordinal()] = 62;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.PROJECT_DEFAULT_NAME.ordinal()] = 63;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_ACCESSORY_HEADER.ordinal()] = 64;
        // The constants listed here need not follow the enum's declaration order, because each
        // entry looks up its own ordinal. New constants can be added as further lines with the
        // next free index, 82 onward, without renumbering the existing ones.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_BASE_PRICE.ordinal()] = 65;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_REFERENCE.ordinal()] = 66;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_ON.ordinal()] = 67;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_SHORT_REFERENCE.ordinal()] = 68;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_OPAQUE.ordinal()] = 69;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_ROTATED.ordinal()] = 70;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_SHADE_HEADER.ordinal()] = 71;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_ASSEMBLY_THEME_HEADER.ordinal()] = 72;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.RECAP_THEME_HEADER.ordinal()] = 73;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOT_OVERLAY.ordinal()] = 74;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOT_PROJECT_CUSTOMER.ordinal()] = 75;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOT_PROJECT_LOGIN.ordinal()] = 76;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOTATOR_EMPTY_G3DJ.ordinal()] = 77;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SCREENSHOTATOR_EMPTY_I3DB.ordinal()] = 78;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SEARCH_ITEM_ALL.ordinal()] = 79;
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SEARCH_STRING_LABEL.ordinal()] = 80;
        // This is the last assignment. The array is public and mutable, and nothing here stops
        // other code from writing into it after initialisation, so any such write would change how
        // a switch using it dispatches.
        $SwitchMap$com$talrerel$osmose$core$model$enums$application$Strings[Strings.SENTENCE_ECOTAX.ordinal()] = 81;
    }
}

package com.talrerel.osmose.core.model.enums.application;

/**
 * Keys for user-facing texts, resolved through Model.instance().text as MeasurementSystem does;
 * renaming or removing a constant breaks every lookup that uses it.
 */
public enum Strings {
    /**
     * Text key for a bad version message; unlike the ERROR_PROJECT_VERSION keys it carries no
     * ERROR prefix.
     */
    BAD_VERSION,

    /** Symbol used before bullet items. */
    BULLET_SYMBOL,

    /**
     * Header of the configuration section in the cart email.
     */
    CART_EMAIL_CONFIG_HEADER,

    /**
     * Contact line of the cart email.
     */
    CART_EMAIL_CONTACT,

    /** Courtesy. */
    CART_EMAIL_COURTESY,

    /** Natural sentence introducing the project. */
    CART_EMAIL_INTRODUCTION,

    /**
     * Second introduction sentence, shown after CART_EMAIL_INTRODUCTION.
     */
    CART_EMAIL_INTRODUCTION_BIS,

    /** Mention that the project has parametric shape furniture. */
    CART_EMAIL_PARAMETRIC_TITLE,

    /** Parametric depth title. */
    CART_EMAIL_PARAMETRIC_DEPTH,

    /** Parametric door count title. */
    CART_EMAIL_PARAMETRIC_DOOR_COUNT,

    /** Parametric height title. */
    CART_EMAIL_PARAMETRIC_HEIGHT,

    /** Parametric units title. */
    CART_EMAIL_PARAMETRIC_UNITS,

    /** Parametric width title. */
    CART_EMAIL_PARAMETRIC_WIDTH,

    /** Price section first line. */
    CART_EMAIL_PRICE_INDICATIVE,

    /** Price section second line. */
    CART_EMAIL_PRICE_TOTAL,

    /** Price section third line. */
    CART_EMAIL_PRICE_WITH_ACCESSORIES,

    /** Quantity unit. */
    CART_EMAIL_QUANTITY,

    /**
     * Subject line of the cart email.
     */
    CART_EMAIL_SUBJECT,

    /** Catalog default dimension. X */
    CATALOG_DEFAULT_DIMENSION_X,

    /** Catalog default dimension. Y */
    CATALOG_DEFAULT_DIMENSION_Y,

    /** Catalog default dimension. Z */
    CATALOG_DEFAULT_DIMENSION_Z,

    /** Colon character (:). */
    COLON,

    /** Displays configurator number of products. */
    CONFIGURATOR_N_PRODUCTS,

    /** Categories that are changeable. */
    CONFIGURATOR_SELECTION_MULTIPLE,

    /** Message used in banner when some categories can be changed. */
    CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER,

    /** Chooser banner title. */
    CONFIGURATOR_BANNER_CHOOSER_TITLE,

    /**
     * Title of the chooser banner when it lists accessories.
     */
    CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE,

    /**
     * Title of the chooser banner when it lists products.
     */
    CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE,

    /** login is auto completed for user. */
    CREDENTIALS_AUTOLOG,

    /** Current login. */
    CREDENTIALS_CURRENT_MAIL,

    /** Default currency. */
    CURRENCY_DEFAULT,

    /** Symbol used at the end of a String that was ellipsized. */
    ELLIPSIZE_SYMBOL,

    /** Capture creation error. */
    ERROR_CAPTURE_CREATION,

    /** Generic error */
    ERROR_GENERIC,

    /** Mask creation error. */
    ERROR_MASK_CREATION,

    /** Marker does not exist in project. */
    ERROR_NO_MARKER,

    /** This model has not been found in the catalog. */
    ERROR_NO_MODEL,

    /** An error occured upon adding an accessory to the project. */
    ERROR_ON_ACCESSORY,

    /** The accessory cannot fit in the room. */
    ERROR_ON_ACCESSORY_NO_ROOM,

    /** An error occured when adding the furniture to the project. */
    ERROR_ON_ELEMENT,

    /** The download of the element failed. */
    ERROR_ON_ELEMENT_DOWNLOAD,

    /** Error message when there is not enough space for the element. */
    ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE,

    /** An error occured upon adding a model to the project. */
    ERROR_ON_MODEL,

    /** The download of the model failed. */
    ERROR_ON_MODEL_DOWNLOAD,

    /** Error message when there is not enough space for the model. */
    ERROR_ON_MODEL_NOT_ENOUGH_SPACE,

    /** The furniture does not fit in the room. */
    ERROR_ON_MODEL_NO_ROOM,

    /** An error occured upon model removal. */
    ERROR_ON_MODEL_REMOVE,

    /** Invalid project data form input. */
    ERROR_PROJECT_INVALID,

    /** We tried to load a deleted project. */
    ERROR_PROJECT_DELETED,

    /** We tried to load a project having a newer version than the current app. */
    ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE,

    /** We could not detect version of projects. */
    ERROR_PROJECT_VERSION_UNREADABLE,

    /** Screenshot creation error. */
    ERROR_SCREENSHOT_CREATION,

    /**
     * Error text for a missing web link.
     */
    ERROR_WEB_LINK_MISSING,

    /** An error occurred during white page detection. */
    ERROR_WHITE_PAGE_DETECTION,

    /**
     * Error text for white page detection whose result is ambiguous, kept apart from the plain
     * detection failure.
     */
    ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS,

    /**
     * Unit shown after a furniture volume value.
     */
    FURNITURE_VOLUME_UNIT,

    /**
     * Unit displayed after a dimension value.
     */
    FURNITURE_DIMENSION_UNIT_CM,

    /**
     * Unit displayed after a dimension value.
     */
    FURNITURE_DIMENSION_UNIT_INCH,

    /** Meter symbol. */
    FURNITURE_DIMENSION_UNIT_M,

    /**
     * Max load title for imperial mode, chosen through MeasurementSystem.IMPERIAL.maxLoadString.
     */
    FURNITURE_MAX_LOAD_TITLE_KG,

    /**
     * Max load title for metric mode, chosen through MeasurementSystem.METRIC.maxLoadString.
     */
    FURNITURE_MAX_LOAD_TITLE_LB,

    /** Displayed when metric mode enabled (unit of the weight value). */
    FURNITURE_WEIGHT_UNIT_KG,

    /** Displayed when imperial mode enabled (unit of the weight value). */
    FURNITURE_WEIGHT_UNIT_LB,

    /**
     * Text key that yields the language code.
     */
    LANGUAGE_CODE,

    /** Newline string. */
    NEWLINE,

    /**
     * Title shown when there is no point of information; the key keeps its spelling as it stands.
     */
    NO_POI_TTLE,

    /**
     * Description shown when there is no point of information.
     */
    NO_POI_DESCRIPTION,

    /** Default value when the accessory chooser has no category. */
    PART_CHOOSER_DEFAULT_CATEGORY,

    /** Title displayed on top of the accessories list in the chooser. */
    PART_CHOOSER_ACCESSORY_TITLE,

    /** Title displayed on top of the themes list in the chooser. */
    PART_CHOOSER_THEME_TITLE,

    /** Name of a newly created project. */
    PROJECT_DEFAULT_NAME,

    /** The header for the accessory part of a recap. */
    RECAP_ACCESSORY_HEADER,

    /** The mention of the base price in a recap. */
    RECAP_BASE_PRICE,

    /** The mention of the product code in a recap. */
    RECAP_REFERENCE,

    /** The mention of the 'on' state in a recap. */
    RECAP_ON,

    /**
     * The mention of the short product code in a recap for furnitures with
     * accessories.
     */
    RECAP_SHORT_REFERENCE,

    /** The mention of the 'opaque' state in a recap. */
    RECAP_OPAQUE,

    /** The mention of the 'rotated' state in a recap. */
    RECAP_ROTATED,

    /** The header for the shade part of a recap. */
    RECAP_SHADE_HEADER,

    /** The header for the theme-applied-to-product part of a recap. */
    RECAP_ASSEMBLY_THEME_HEADER,

    /** The header for the theme part of a recap. */
    RECAP_THEME_HEADER,

    /** Overlay created on a screenshot. */
    SCREENSHOT_OVERLAY,

    /** Customer on screenshot. */
    SCREENSHOT_PROJECT_CUSTOMER,

    /** Login on screenshot. */
    SCREENSHOT_PROJECT_LOGIN,

    /**
     * Text used by the screenshot tool when a g3dj model is empty.
     */
    SCREENSHOTATOR_EMPTY_G3DJ,

    /**
     * Text used by the screenshot tool when an i3db model is empty.
     */
    SCREENSHOTATOR_EMPTY_I3DB,

    /** Item used to select all items in a search. */
    SEARCH_ITEM_ALL,

    /** String that precedes the search query in the search views. */
    SEARCH_STRING_LABEL,

    /** Sentence format for ecotax. */
    SENTENCE_ECOTAX
}

/*
 * Builds three lookup tables at class load that turn an enum constant's ordinal into a small
 * positive case number, so a switch can branch on an int instead of on the enum itself. Each table
 * is an int array sized to its enum's constant count and filled once in the static block, one
 * assignment per listed constant. A caller reads table[constant.ordinal()] and switches on the
 * result. Constants left unlisted keep the array default of 0, which no assignment here uses, and
 * nothing in this class writes to the arrays after initialization.
 */
package app.configurator.android;

import app.analytics.ConfiguratorSettings;

/**
 * Maps the ordinals of the configuration option enums to the case indexes used by switch statements.
 */
public final class ConfigEnumSwitchMaps {
  /**
   * Sized by values().length so every FeatureFlag ordinal, from 0 to count minus one, is a valid
   * index. This initializer runs before the static block because static initializers execute in
   * textual order, so the array already exists when the block fills it.
   */
  public static final int[] SWITCH_MAP_BOOLEAN_OPTION = new int[ConfiguratorSettings.FeatureFlag.values().length];
  /**
   * Left blank here and assigned inside the static block; as a blank static final it must be
   * assigned exactly once before the block ends, or the class will not compile.
   */
  public static final int[] SWITCH_MAP_NUMBER_OPTION;
  /**
   * Indexed by ToolMode ordinals and assigned at the end of the static block.
   */
  public static final int[] SWITCH_MAP_VISUAL_ELEMENT;

  static {
    // Example: if CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT has ordinal 0, slot 0 becomes 1, and switch
    // (SWITCH_MAP_BOOLEAN_OPTION[flag.ordinal()]) takes case 1 for that flag.
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT.ordinal()] = 1;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISABLE_CART.ordinal()] = 2;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISABLE_I3DB_VERSION.ordinal()] = 3;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISABLE_POI_MOBILITY.ordinal()] = 4;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISPLAY_ACCESSORIES_IN_RECAP.ordinal()] = 5;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP.ordinal()] = 6;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISPLAY_DIMENSIONS_IN_METERS.ordinal()] = 7;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP.ordinal()] = 8;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS.ordinal()] = 9;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISPLAY_SHADE_FAMILY_IN_CHOOSERS.ordinal()] = 10;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISPLAY_SHADE_REF_IN_CHOOSERS.ordinal()] = 11;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN.ordinal()] = 12;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN.ordinal()] = 13;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_ADVANCED_SELECTION_EFFECT.ordinal()] = 14;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_ALIGNMENT_FROM_BEHIND.ordinal()] = 15;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_ANTIALIAS.ordinal()] = 16;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE.ordinal()] = 17;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING.ordinal()] = 18;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_AUTOMATIC_TESTS.ordinal()] = 19;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CACHED_JSON.ordinal()] = 20;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CAMERA_COLLISION.ordinal()] = 21;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CATALOG_OPENING_HINT.ordinal()] = 22;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_ALBUM.ordinal()] = 23;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_BANNER_RECAP.ordinal()] = 24;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_BOTTOM_UI.ordinal()] = 25;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_BOOKMARKS.ordinal()] = 26;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_DATASHEET.ordinal()] = 27;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS.ordinal()] = 28;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_FURNITURE_REPLACE.ordinal()] = 29;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_IN_APP_CONFIG.ordinal()] = 30;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_NAVIGATION.ordinal()] = 31;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP.ordinal()] = 32;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_DEBUG_DOWNLOAD.ordinal()] = 33;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_DIRECT_SEND.ordinal()] = 34;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_ECOLIX_APIS.ordinal()] = 35;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_FLOOR_LAYOUT_GENERATION.ordinal()] = 36;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_FURNITURE_ADJUSTMENT.ordinal()] = 37;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_INTERNAL_SCREENSHOTS.ordinal()] = 38;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_INTRODUCTIVE_VIDEO.ordinal()] = 39;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_LAST_FURNITURE_DELETION.ordinal()] = 40;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_MAGNETISM.ordinal()] = 41;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_MULTI_SELECTION.ordinal()] = 42;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_POIC_AT_STARTUP.ordinal()] = 43;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_POIC_BUTTON.ordinal()] = 44;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_PROJECT_SAVING_AUTOMATIC.ordinal()] = 45;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT.ordinal()] = 46;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_PROJECT_SIMPLIFIED_CREATION.ordinal()] = 47;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_SCENE_SCALE.ordinal()] = 48;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_SELECTION_GRID.ordinal()] = 49;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_SHADE_SPRINGBOARD.ordinal()] = 50;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_SYSTEMATIC_UPDATE_SUGGESTION.ordinal()] = 51;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_STORE_MODE.ordinal()] = 52;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_THEME_BUTTON.ordinal()] = 53;
    // Numbers follow this listing, not alphabetical order: ENTER_CONFIG_WITH_LONG_PRESS takes 54
    // between the two ENABLE_THEME entries. Inserting a constant mid-list therefore means
    // renumbering every later entry and any case labels that rely on those numbers.
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENTER_CONFIG_WITH_LONG_PRESS.ordinal()] = 54;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.ENABLE_THEME_SEARCH.ordinal()] = 55;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.HIDE_ACCESSORY_SECTIONS.ordinal()] = 56;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.HIDE_DATASHEET_WEB_LINKS.ordinal()] = 57;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.HIDE_EMPTY_CATEGORIES.ordinal()] = 58;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.HIDE_PARTS_TARGETS.ordinal()] = 59;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.HIDE_PRICE_DETAILS.ordinal()] = 60;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.HIDE_PRICES.ordinal()] = 61;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.HIDE_PROJECTS.ordinal()] = 62;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.HIDE_THEME_WITHOUT_PRICE.ordinal()] = 63;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE.ordinal()] = 64;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.IS_A_SMARTPHONE.ordinal()] = 65;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.LINK_SHADE_PRICE_TO_FURNITURE_OPTION.ordinal()] = 66;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.NEEDS_3D_TUTORIAL.ordinal()] = 67;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.NEEDS_VUFORIA_DATA.ordinal()] = 68;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.SCREENSHOT_GENERATOR_ENABLED.ordinal()] = 69;
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS.ordinal()] = 70;
    // 71 is the highest boolean case number; a FeatureFlag constant added to the enum without a
    // line here reads 0.
    SWITCH_MAP_BOOLEAN_OPTION[ConfiguratorSettings.FeatureFlag.SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT.ordinal()] = 71;
    // Assigned only after the FeatureFlag entries are done. Moving any write to this table above
    // this line would be rejected by the compiler, because the blank final would be read before it
    // is definitely assigned.
    SWITCH_MAP_NUMBER_OPTION = new int[ConfiguratorSettings.NumericParam.values().length];
    // Numbering restarts at 1 for this table, so a case number only has meaning together with the
    // table it came from; 1 here and 1 in the boolean table stand for unrelated constants.
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.CAMERA_FOV_FACTOR.ordinal()] = 1;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.CAMERA_FLOOR_HEIGHT.ordinal()] = 2;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.CAMERA_INITIAL_POSITION_FACTOR.ordinal()] = 3;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL.ordinal()] = 4;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL.ordinal()] = 5;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.CONFIGURATOR_TOOLBOX_ANIM_DURATION.ordinal()] = 6;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.DAYS_BEFORE_OUTDATED_CACHE.ordinal()] = 7;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.DAYS_BEFORE_REFRESH_SUGGESTION.ordinal()] = 8;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.DEMO_ROTATION_DELAY.ordinal()] = 9;
    // The SCREENSHOTATOR entries take 10 through 14, after the nine camera, toolbox, cache and
    // demo entries, so 14 is the highest numeric case.
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.SCREENSHOTATOR_FOV_FACTOR.ordinal()] = 10;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.SCREENSHOTATOR_SIZE_HEIGHT.ordinal()] = 11;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.SCREENSHOTATOR_SIZE_WIDTH.ordinal()] = 12;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL.ordinal()] = 13;
    SWITCH_MAP_NUMBER_OPTION[ConfiguratorSettings.NumericParam.SCREENSHOTATOR_VIEW_ANGLE_VERTICAL.ordinal()] = 14;
    // Same pattern for ToolMode: the array is sized by the enum's constant count, and numbering
    // starts from 1 again.
    SWITCH_MAP_VISUAL_ELEMENT = new int[ConfiguratorSettings.ToolMode.values().length];
    // SELECTION gets 1, and the POIC entries that follow pair back and front variants as
    // consecutive numbers 2 through 9.
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.SELECTION.ordinal()] = 1;
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.POIC_ADD_BACK.ordinal()] = 2;
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.POIC_ADD_FRONT.ordinal()] = 3;
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.POIC_SHADE_BACK.ordinal()] = 4;
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.POIC_SHADE_FRONT.ordinal()] = 5;
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.POIC_CONFIG_BACK.ordinal()] = 6;
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.POIC_CONFIG_FRONT.ordinal()] = 7;
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.POIC_SELECT_BACK.ordinal()] = 8;
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.POIC_SELECT_FRONT.ordinal()] = 9;
    // POINT_CLOUD takes 10, the last ToolMode case; any ToolMode constant not listed here stays 0.
    SWITCH_MAP_VISUAL_ELEMENT[ConfiguratorSettings.ToolMode.POINT_CLOUD.ordinal()] = 10;
  }
}

package com.talrerel.osmose.core.model.configuration;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/** All configurable option values. */
public final class ModelConfiguration {

  /** The categories displayed in the banner chooser. */
  public static final List<String> BANNER_CATEGORIES_FOR_CHOOSER = new ArrayList<>();
  /** The title of the banner chooser. */
  @Nonnull public static String bannerChooserTitle = "";
  /** The title of the banner accessory chooser. */
  @Nonnull public static String bannerAccessoryChooserTitle = "";
  /** The title of the banner product chooser. */
  @Nonnull public static String bannerProductChooserTitle = "";
  /** The default horizontal camera angle. */
  public static float cameraDefaultAngleHorizontal = Float.POSITIVE_INFINITY;
  /** The default vertical camera angle. */
  public static float cameraDefaultAngleVertical = Float.POSITIVE_INFINITY;
  /** The camera field of view setting. */
  public static int cameraFOV = 2;
  /** Whether accessories are displayed in the recap. */
  public static boolean displayAccessoriesInRecap = true;
  /** If true then shade categories are displayed, otherwise they are hidden. */
  public static boolean displayShadeCategoriesInChoosers = true;
  /** Activates the catalog opening hint if set to true. */
  public static boolean enableCatalogOpeningHint = true;
  /** Activates internal screenshots if true. */
  public static boolean enableInternalScreenshots = true;
  /** Do we play a video when the application starts for the first time? */
  public static boolean enableIntroductiveVideo = true;
  /** Enables multi selection. */
  public static boolean enableMultiSelection = true;
  /** Should the PO.I.C button be displayed in the configurator? */
  public static boolean enablePOICButton = true;
  /** Shows the theme button in the configurator menu. */
  public static boolean enableThemeButton = true;
  /** Enables theme search. */
  public static boolean enableThemeSearch = true;
  /** Are vuforia databases required to launch AR? */
  public static boolean needsVuforiaData = true;
  /** The content of an empty scene, for g3dj models. */
  @Nonnull public static String screenshotatorEmptyG3dj = "";
  /** The content of an empty scene, for i3db models. */
  @Nonnull public static String screenshotatorEmptyI3db = "";
  /** The text saying how much is the ecotax. */
  @Nonnull public static String sentenceEcotax = "";
  /** Cache for {@link #capitalizedWithColon(Strings)}. */
  public static final Map<Strings, String> CAPITALIZED_WITH_COLONS = new HashMap<>();
  /**
   * Determines if it is allowed to override a non overridable zone for locations when computing the
   * price
   */
  public static boolean ignoreNonOverridableZoneForPrice = false;
  /** If true, accessories in the recap are sorted from left to right. */
  public static boolean sortRecapAccessoriesLeftToRight = false;
  /** Whether AR is available. */
  public static boolean isARAvailable = false;
  /** Is the running application a smartphone? */
  public static boolean isASmartphone = false;
  /** If true then the application runs as a screenshot generator. */
  public static boolean isScreenshotGenerator = false;
  /** If true, the screenshot generator uses a transparent background. */
  public static boolean isScreenshotGeneratorTransparent = false;
  /** Links the shade price to the furniture option. */
  public static boolean linkShadePriceToFurnitureOption = false;
  /** If true then accessories are displayed before shades in the recap. */
  public static boolean displayAccessoriesBeforeShadesInRecap = false;
  /** If false, then non configurable shades won't be displayed in the recap. */
  public static boolean displayNonConfigurableShadesInRecap = false;
  /** If true, display the shade reference in the chooser items ? */
  public static boolean displayShadeReferenceInChoosers = false;
  /** If true, display the shade family in the chooser items. */
  public static boolean displayShadeFamilyInChoosers = false;
  /** If true, metric dimensions are displayed in meters rather than centimeters. */
  public static boolean displayDimensionsInMeters = false;

  /** Duration of the configurator toolbox animation. */
  public static long configuratorToolboxAnimDuration = 0;

  /** Disables the cart. */
  public static boolean disableCart = false;
  /** Disables the i3db version. */
  public static boolean disableI3DBVersion = false;
  /** How many days until the cache is considered outdated. */
  public static long daysBeforeOutdatedCache = 0;
  /** How many days until we suggest the user to check for updates. */
  public static long daysBeforeRefreshSuggestion = 0;
  /** Close the current open toolbox when acting on the 3D scene? */
  public static boolean closeToolboxOnConfigurationEvent = false;
  /** If true then, in the configurator, placing a furniture is done through a long press. */
  public static boolean configuratorEnterWithLongPress = false;
  /** Enables the price details popup in the configurator. */
  public static boolean enableConfiguratorPriceDetailsPopup = false;
  /** Enables floor layout generation. */
  public static boolean enableFloorLayoutGeneration = false;
  /** Enables the datasheet in the configurator. */
  public static boolean enableConfiguratorDatasheet = false;
  /** Display the product album media button in configurator Banner. */
  public static boolean enableConfiguratorAlbum = false;
  /** Enables navigation in the configurator. */
  public static boolean enableConfiguratorNavigation = false;
  /** Displays the apply everywhere shade toggle. */
  public static boolean enableApplyEverywhereShadeToggle = false;
  /** Enables automatic project saving. */
  public static boolean enableProjectSavingAutomatic = false;
  /** Enables bookmarks in the configurator. */
  public static boolean enableConfiguratorBookmarks = false;
  /** Enable the possibility to delete the last furniture in the configurator. */
  public static boolean enableLastFurnitureDeletion = false;
  /** Prompts for project saving with a single product. */
  public static boolean enableProjectSavingPromptSingleProduct = false;
  /** Enables dimensions orientation in the configurator. */
  public static boolean enableConfiguratorDimensionsOrientation = false;
  /** Enables in-app configuration in the configurator. */
  public static boolean enableConfiguratorInAppConfig = false;
  /** Use the approximative matching if the exact matching didn't work */
  public static boolean enableApproximativeAccessoryMatching = false;
  /** Enables furniture replacement in the configurator. */
  public static boolean enableConfiguratorFurnitureReplace = false;
  /** Enables the recap in the configurator banner. */
  public static boolean enableConfiguratorBannerRecap = false;
  /** Enables the Ecolix APIs. */
  public static boolean enableEcolixApis = false;
  /** Enables systematic update suggestion. */
  public static boolean enableSystematicUpdateSuggestion = false;
  /** Enables simplified project creation. */
  public static boolean enableProjectSimplifiedCreation = false;
  /** When enabled, display debug regarding the download. */
  public static boolean enableDebugDownload = false;
  /** If true then advanced selection is allowed. */
  public static boolean enableAdvancedSelection = false;
  /** If true then the shade spring board is enabled. */
  public static boolean enableShadeSpringboard = false;
  /** Display the POIC on configurator starting. */
  public static boolean enablePOICAtStartup = false;
  /** Enables automatic tests. */
  public static boolean enableAutomaticTests = false;
  /** Hides the accessory sections. */
  public static boolean hideAccessorySections = false;
  /** Disables web links in datasheet. */
  public static boolean hideDatasheetWebLinks = false;
  /** Hide empty categories. */
  public static boolean hideEmptyCategories = false;
  /** Hide furniture references. */
  public static boolean hideFurnitureReferences = false;
  /** If true then the part targets are hidden. */
  public static boolean hidePartTargets = false;
  /** Prices are hidden if true, unlike {@link ModelConfiguration#disableCart}. */
  public static boolean hidePrices = false;
  /** If true, the projects are hidden. */
  public static boolean hideProjects = false;
  /** If true then the details themselves of the prices are hidden. */
  public static boolean hidePriceDetails = false;

  /** Gets the capitalized text with a colon for the given key, cached after the first call. */
  public static String capitalizedWithColon(final @Nonnull Strings key) {
    // The cache is a plain HashMap with no locking, so callers are assumed to use it from a single
    // thread. Concurrent first calls could race on the put.
    String value = CAPITALIZED_WITH_COLONS.get(key);
    // A miss is only detected through null. Since HashMap.get also returns null for an absent key,
    // every miss recomputes and overwrites, and a null result would never be cached.
    if (value == null) {
      // a.a is applied to the localized text, so the cached value depends on the current Model
      // language. After a language change, clearCache must be called or stale text is returned.
      value = CommonUtils.capitalize(Model.instance().text(key));
      // The entry is stored per Strings key only, not per language or format. Formatting happens
      // afterwards in capitalizedWithColonAndFormat, so one cached value serves every FormatType.
      CAPITALIZED_WITH_COLONS.put(key, value);
    }
    return value;
  }

  /**
   * @param key The string to use.
   * @param formatType The format to use.
   * @return A formatted string, includes a colon if necessary.
   */
  public static String capitalizedWithColonAndFormat(
      final @Nonnull Strings key, final @Nonnull FormatType formatType) {
    // Formatting is applied on top of the cached capitalized text and is not itself cached, so
    // formatText runs on every call.
    return Model.instance().formatText(formatType, capitalizedWithColon(key));
  }

  /** Clears the cache of strings that have already been capitalized with colons. */
  public static void clearCache() {
    // This must be called whenever the texts returned by Model.instance().text can change.
    // Otherwise capitalizedWithColon keeps returning values computed from the old texts.
    CAPITALIZED_WITH_COLONS.clear();
  }

  /**
   * Formats a string with a type.
   *
   * @param target The key of the string to format.
   * @param type The formatting to apply.
   * @return The formatted text.
   */
  public static String format(final @Nonnull Strings target, final @Nonnull FormatType type) {
    // Unlike capitalizedWithColonAndFormat, this uses the raw text with no capitalization or colon
    // and bypasses the cache entirely.
    return Model.instance().formatText(type, Model.instance().text(target));
  }

  /** @param categories Semicolon separated categories. */
  public static void setBannerCategoriesForChooser(final String categories) {
    // The list is cleared first so that a null or empty argument leaves it empty rather than
    // keeping old categories.
    BANNER_CATEGORIES_FOR_CHOOSER.clear();
    // The empty check matters because "".split(";") yields one empty element, which would
    // otherwise add an empty category.
    if (categories != null && !categories.isEmpty()) {
      // Entries are not trimmed and empty segments stay, except trailing ones, which split drops.
      // For example "a;;b;" gives [a, "", b].
      BANNER_CATEGORIES_FOR_CHOOSER.addAll(Arrays.asList(categories.split(";")));
    }
  }
}

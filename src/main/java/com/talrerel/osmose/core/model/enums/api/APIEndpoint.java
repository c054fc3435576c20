/*
 * Describes each server data endpoint the application can call, with its flags, its relative
 * server path and an optional direct URL. The constructor checks that each combination of flags
 * and URLs can be reached, throwing IllegalArgumentException otherwise, and derives the diff and
 * to-remove URLs from the server path. from maps a server path back to its constant, and
 * directCall turns a direct URL into an ApiCall. Because QUOTE_CONNECTOR calls
 * Model.controller().quoteEndpoint() while this enum initializes, the controller must be reachable
 * before APIEndpoint is first used.
 */
package com.talrerel.osmose.core.model.enums.api;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum APIEndpoint {
  ACCESSORIES("Accessories", true, true, true, true, "accessories", null, null),
  ASSEMBLY_CONFIGURATIONS(
      "Assembly configurations",
      true,
      true,
      true,
      true,
      "accessorization/assembly_configurations",
      null,
      null),
  ASSEMBLY_LINKS(
      "Assembly links", true, true, true, true, "accessorization/assembly_links", null, null),
  ASSEMBLY_LOCATIONS(
      "Assembly locations", true, true, true, true, "accessorization/locations", null, null),
  ASSEMBLY_LOCATION_LINKS(
      "Assembly location links",
      true,
      true,
      true,
      true,
      "accessorization/location_links",
      null,
      null),
  ASSEMBLY_THEMES("Assembly themes", true, true, true, true, "accessorization/themes", null, null),
  ASSEMBLY_THEME_LINKS(
      "Assembly theme links", true, true, true, true, "accessorization/theme_links", null, null),
  CATALOGS("Catalogs", true, true, true, true, "catalogs", null, null),
  CATALOG_CONFIGURATIONS(
      "Catalog configurations", true, true, true, true, "catalog_configurations", null, null),
  CATALOG_LANG_LINKS(
      "Catalog - lang links", true, true, true, true, "catalog_lang_links", null, null),
  CATEGORIES("Categories", true, true, true, true, "categories", null, null),
  CATEGORY_CAPTURES_LINKS(
      "Category-captures links",
      true,
      true,
      true,
      true,
      "category_capture_links",
      null,
      null),
  COLLECTIONS("Collections", true, true, true, true, "collections", null, null),
  COMPANIES("Companies", true, true, true, true, "companies", null, null),
  DOCUMENTS("Documents", true, true, true, true, "documents", null, null),
  DRESSING_CONFIGURATION(
      "Dressing configurations", true, true, true, true, "dressing_configurations", null, null),
  DRESSING_SHADE_LINKS(
      "Dressing shade links", true, true, true, true, "dressing_links", null, null),
  DYNAMIC_FIELD_LINKS(
      "Datasheet item links", true, true, true, true, "dynamic_fields", null, null),
  ECOLIX_CONFIGURATION_MATCHING(
      "Ecolix configuration matching",
      true,
      true,
      true,
      true,
      "ecolix/configuration_matchings",
      null,
      null),
  ECOLIX_OPTIONS("Ecolix options", true, true, true, true, "ecolix/options", null, null),
  FURNITURES("Furnitures", true, true, true, true, "furnitures", null, null),
  FURNITURE_VARIANTS(
      "Furniture variants", true, true, true, true, "furniture_variants", null, null),
  FURNITURE_VARIANT_LINKS(
      "Furniture variant links", true, true, true, true, "furniture_variant_links", null, null),
  HOMEPAGES("Homepages", true, true, true, true, "homepages", null, null),
  /**
   * Not diff or json compatible and without a server path, so the constructor requires its direct
   * URL and mode, and from never returns it.
   */
  JSONS("JSONS", false, true, false, false, null, "jsons.json", ApiCallMode.GET),
  LANGS("Langs", true, true, true, true, "langs", null, null),
  LOCATION_OVERRIDES(
      "Location overrides",
      true,
      true,
      true,
      true,
      "modelable_location_overrides",
      null,
      null),
  OPTIONS("Options", true, true, true, true, "options", null, null),
  OPTION_ITEM("Option items", true, true, true, true, "option_items", null, null),
  PHOTO_VERSION("Photo versions", true, true, true, true, "photo_versions", null, null),
  POIS("POIS", true, true, true, true, "point_of_informations", null, null),
  PPOIS("PPOIS", true, true, true, true, "photo_point_of_informations", null, null),
  PREDEFINED_PROJECT(
      "Predefined projects", true, true, true, true, "predefined_projects", null, null),
  PRICE_CONFIGURATION(
      "Price configurations",
      true,
      true,
      true,
      true,
      "price_configurations",
      null,
      null),
  PRICE_CONFIGURATION_LINK(
      "Price configuration links",
      true,
      true,
      true,
      true,
      "price_configuration_links",
      null,
      null),
  PRODUCT_SHEET_FIELDS(
      "Datasheet items", true, true, true, true, "product_sheet_fields", null, null),
  /**
   * This path is built once, when the enum class initializes, so later changes to the controller's
   * quote endpoint are not reflected here.
   */
  QUOTE_CONNECTOR(
      "Cart connector",
      false,
      false,
      false,
      false,
      null,
      new StringBuilder()
          .append("connectors/ecolix/")
          .append(Model.controller().quoteEndpoint())
          .toString(),
      ApiCallMode.POST),
  SECURITY("Security API", false, false, false, false, null, "security", ApiCallMode.POST),
  SERVER_CAPTURES(
      "Server captures", true, true, true, true, "captures", null, null),
  SHADES("Shades", true, true, true, true, "shades", null, null),
  SHADE_CATEGORIES(
      "Shade categories", true, true, true, true, "shade_categories", null, null),
  SHADE_CATEGORY_LINKS(
      "Shade category links", true, true, true, true, "shade_category_links", null, null),
  STRUCTURES("Structures", true, true, true, true, "structures", null, null),
  TAGS("Tags", true, true, true, true, "tags", null, null),
  TAG_LINKS("Tag links", true, true, true, true, "tag_links", null, null),
  THEMES("Themes", true, true, true, true, "themes", null, null),
  THEME_LINKS("Theme links", true, true, true, true, "theme_links", null, null),
  TIME("Time", false, false, false, false, null, "time/current.json", ApiCallMode.GET),
  TRENDS("Trends", true, true, true, true, "trends", null, null),
  USER_INFOS("User infos", false, false, false, false, null, "user_info.json", ApiCallMode.GET),
  /**
   * Not diff compatible but json compatible, so it needs both a direct URL and a server path;
   * diffUrl is still derived as "version/diff.json".
   */
  VERSION(
      "Version",
      true,
      false,
      false,
      true,
      "version",
      "version/current.json",
      ApiCallMode.GET),
  ZONES("Zones", true, true, true, true, "zones", null, null),
  ZONE_LINKS("Zone links", true, true, true, true, "zone_links", null, null),
  ZONE_OVERRIDES(
      "Zone overrides", true, true, true, true, "modelable_zone_overrides", null, null);

  /**
   * Human-readable label, also used in the constructor's error messages.
   */
  public final String apiName;

  public final boolean isRequired;
  public final boolean isList;
  public final boolean diffCompatible;
  public final boolean jsonCompatible;
  /**
   * Relative server path; it is the key matched by from and the base of diffUrl and toRemoveUrl.
   */
  @Nullable public final String serverEndpoint;
  @Nullable public final String directUrl;
  /**
   * Set to GET for diff-compatible endpoints that give no direct URL, so it can be non-null while
   * directUrl is null.
   */
  @Nullable public final ApiCallMode directCallMode;
  /**
   * For example, ACCESSORIES gets "accessories/diff.json" and toRemoveUrl
   * "accessories/to_remove.json".
   */
  @Nullable public final String diffUrl;
  @Nullable public final String toRemoveUrl;

  APIEndpoint(
      final @Nonnull String name,
      final boolean isRequired,
      final boolean isList,
      final boolean isDiffCompatible,
      final boolean isJsonCompatible,
      final @Nullable String serverEndpoint,
      final @Nullable String directUrl,
      final @Nullable ApiCallMode directCallMode) {
    this.apiName = name;
    this.isRequired = isRequired;
    this.isList = isList;
    // These flags must be assigned before the isDiffCompatible() call below, which reads
    // diffCompatible; calling it earlier would see the default false and throw for every diff-only
    // endpoint.
    diffCompatible = isDiffCompatible;
    jsonCompatible = isJsonCompatible;
    // A direct URL without a call mode is rejected, so directCall never builds an ApiCall with a
    // null mode.
    if (directUrl != null) {
      if (directCallMode == null) {
        throw new IllegalArgumentException(
            name + " defines a direct call url, but no direct call mode.");
      } else {
        this.directUrl = directUrl;
        this.directCallMode = directCallMode;
      }
    } else if (isDiffCompatible()) {
      this.directUrl = null;
      this.directCallMode = ApiCallMode.GET;
    } else {
      throw new IllegalArgumentException(
          name + " is not diff compatible, but no direct url is provided.");
    }
    this.serverEndpoint = serverEndpoint;
    if (serverEndpoint != null) {
      this.diffUrl = serverEndpoint + "/diff.json";
      this.toRemoveUrl = serverEndpoint + "/to_remove.json";
    } else if (isDiffCompatible || isJsonCompatible) {
      throw new IllegalArgumentException(
          name + " is diff or json compatible, but no server endpoint is provided.");
    } else {
      this.diffUrl = null;
      this.toRemoveUrl = null;
    }
  }

  /**
   * @param from A server endpoint.
   * @return The corresponding endpoint if recognized, null otherwise.
   */
  @Nullable
  public static APIEndpoint from(final @Nonnull String from) {
    // Linear scan returning the first constant whose server path equals the argument; for example
    // "accessorization/locations" gives ASSEMBLY_LOCATIONS. Constants with a null server path
    // never match, and a null argument would throw NullPointerException.
    for (final APIEndpoint candidate : values()) {
      if (from.equals(candidate.serverEndpoint)) {
        return candidate;
      }
    }
    // No endpoint is recognized.
    return null;
  }

  /** @return A direct call if a direct url is defined, null otherwise. */
  @Nullable
  public ApiCall directCall() {
    // For ACCESSORIES, directUrl is null, so null is returned even though its directCallMode is
    // GET.
    if (directUrl != null) {
      // The ApiType is always TALREREL here, whatever the endpoint is.
      return new ApiCall(ApiType.TALREREL, directCallMode, directUrl, null, null, null);
    } else {
      return null;
    }
  }

  /**
   * Reads the json compatibility flag passed to the constructor, which also forced a non-null
   * server path.
   */
  public boolean isCachedJsonCompatible() {
    return jsonCompatible;
  }

  public boolean isDiffCompatible() {
    return diffCompatible;
  }

  public boolean isList() {
    return isList;
  }
}

/*
 * Describes accessory configuration variants by three flags given per constant plus one derived
 * from them; it has no string mapping.
 */
package com.talrerel.osmose.core.model.enums.furniture;

public enum AccessoryConfig {
  // Original version
  NO_CONFIG(false, false, false),

  // New version
  ZERO_OR_ONE_THEME(true, true, false),
  /**
   * Same flags as ZERO_OR_ONE_THEME, so only the constant itself tells the two apart.
   */
  ONE_THEME_WITH_PRICE(true, true, false),
  MULTIPLE_THEME(true, true, true),

  // New version with old behaviour
  MULTIPLE_ACCESSORIES(false, true, false);

  // <editor-fold desc="Attributes">
  public final boolean useNewSystem;
  public final boolean isConfigurable;
  public final boolean isThemeConfigurable;

  // Computed values
  public final boolean isConfigurableWithOldSystem;
  // </editor-fold>

  // <editor-fold desc="Constructor">
  AccessoryConfig(
      final boolean useNewSystem, final boolean isConfigurable, final boolean isThemeConfigurable) {
    this.useNewSystem = useNewSystem;
    this.isConfigurable = isConfigurable;
    this.isThemeConfigurable = isThemeConfigurable;

    // MULTIPLE_ACCESSORIES gives true && !false = true; every other constant is false here, either
    // not configurable or using the new system.
    this.isConfigurableWithOldSystem = (isConfigurable && (!useNewSystem));
  }
  // </editor-fold>
}

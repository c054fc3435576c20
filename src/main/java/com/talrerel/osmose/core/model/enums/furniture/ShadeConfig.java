/*
 * Each constant carries two fixed flags that callers read directly instead of comparing constants.
 */
package com.talrerel.osmose.core.model.enums.furniture;

/**
 * Flag order is isConfigurable, isThemeConfigurable; the shade counterpart of AccessoryConfig.
 */
public enum ShadeConfig {
  // Original version
  NO_CONFIG(false, false),

  // New version
  ZERO_OR_ONE_THEME(true, false),
  /**
   * Has the same flags as ZERO_OR_ONE_THEME, so only the constant itself tells the two apart.
   */
  ONE_THEME_WITH_PRICE(true, false),
  /**
   * The only value whose theme-configurable flag is true.
   */
  MULTIPLE_THEME(true, true);

  public final boolean isConfigurable;
  public final boolean isThemeConfigurable;

  ShadeConfig(final boolean isConfigurable, final boolean isThemeConfigurable) {
    this.isConfigurable = isConfigurable;
    this.isThemeConfigurable = isThemeConfigurable;
  }
}

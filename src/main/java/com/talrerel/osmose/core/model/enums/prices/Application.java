/*
 * Maps price application strings from a server to three constants through a lowercase serverValue
 * fixed at construction. fromValue needs an exact match and throws IllegalArgumentException
 * otherwise.
 */
package com.talrerel.osmose.core.model.enums.prices;

import java.util.Locale;

public enum Application {
  ACCESSORIES("accessories"),
  ALL_BUT_ONE_BY_TARGET("all_but_one_by_target"),
  ONCE_BY_CONFIGURATION("once_by_configuration");

  // <editor-fold desc="Attributes">
  public final String serverValue;
  // </editor-fold>

  // <editor-fold desc="Constructors">
  Application(final String value) {
    this.serverValue = value.toLowerCase(Locale.ENGLISH);
  }
  // </editor-fold>

  // <editor-fold desc="Getters">
  public String serverValue() {
    return this.serverValue;
  }
  // </editor-fold>

  // <editor-fold desc="Utils">
  public static Application fromValue(final String serverValue) {
    for (Application value : Application.values()) {
      // Case-sensitive: "accessories" gives ACCESSORIES, but "Accessories" throws unless passed
      // through safeFromValue.
      if (value.serverValue.equals(serverValue)) {
        return value;
      }
    }
    throw new IllegalArgumentException("Unrecognized application : " + serverValue);
  }

  public static Application safeFromValue(final String serverValue) {
    // Lowercasing turns "ONCE_BY_CONFIGURATION" into a match, while null becomes "" and still
    // throws.
    final String safeServerValue =
        ((serverValue == null) ? "" : serverValue).toLowerCase(Locale.ENGLISH);
    return Application.fromValue(safeServerValue);
  }
  // </editor-fold>
}

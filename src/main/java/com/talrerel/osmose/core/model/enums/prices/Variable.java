/*
 * Maps price variable strings from a server to two constants through a lowercase serverValue fixed
 * at construction. fromValue needs an exact match and throws otherwise.
 */
package com.talrerel.osmose.core.model.enums.prices;

import java.util.Locale;

public enum Variable {
  IGNORE_PRICE("ignore_price"),
  PERCENT_FURNITURE_PRICE("percent_furniture_price");

  // <editor-fold desc="Attributes">
  public final String serverValue;
  // </editor-fold>

  // <editor-fold desc="Constructors">
  Variable(final String value) {
    this.serverValue = value.toLowerCase(Locale.ENGLISH);
  }
  // </editor-fold>

  // <editor-fold desc="Getters">
  public String serverValue() {
    return this.serverValue;
  }
  // </editor-fold>

  // <editor-fold desc="Utils">
  public static Variable fromValue(final String serverValue) {
    for (Variable value : Variable.values()) {
      // Case-sensitive: "ignore_price" gives IGNORE_PRICE, but "IGNORE_PRICE" throws here.
      if (value.serverValue.equals(serverValue)) {
        return value;
      }
    }
    throw new IllegalArgumentException("Unrecognized variable : " + serverValue);
  }

  public static Variable safeFromValue(final String serverValue) {
    // Lowercasing lets "IGNORE_PRICE" match; null becomes "" and still throws from fromValue.
    final String safeServerValue =
        ((serverValue == null) ? "" : serverValue).toLowerCase(Locale.ENGLISH);
    return Variable.fromValue(safeServerValue);
  }
  // </editor-fold>
}

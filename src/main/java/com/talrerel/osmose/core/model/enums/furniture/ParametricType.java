/*
 * Maps parametric type strings from a server to two constants through a lowercase serverValue
 * fixed at construction. fromValue needs an exact match and throws otherwise.
 */
package com.talrerel.osmose.core.model.enums.furniture;

import java.util.Locale;

public enum ParametricType {
  OPTIMUM_CLASSIC("optimum_classic"),
  OPTIMUM_OPTISSIME("optimum_optissime");

  // <editor-fold desc="Attributes">
  public final String serverValue;
  // </editor-fold>

  // <editor-fold desc="Constructors">
  ParametricType(final String value) {
    this.serverValue = value.toLowerCase(Locale.ENGLISH);
  }
  // </editor-fold>

  // <editor-fold desc="Getters">
  public String serverValue() {
    return this.serverValue;
  }
  // </editor-fold>

  // <editor-fold desc="Utils">
  public static ParametricType fromValue(final String serverValue) {
    for (ParametricType value : ParametricType.values()) {
      // Case-sensitive, so "Optimum_Classic" fails here and resolves only through safeFromValue.
      if (value.serverValue.equals(serverValue)) {
        return value;
      }
    }
    throw new IllegalArgumentException("Unrecognized parametric type : " + serverValue);
  }

  public static ParametricType safeFromValue(final String serverValue) {
    // Null becomes "" and matches nothing, so it throws like any unknown string.
    final String safeServerValue =
        ((serverValue == null) ? "" : serverValue).toLowerCase(Locale.ENGLISH);
    return ParametricType.fromValue(safeServerValue);
  }
  // </editor-fold>
}

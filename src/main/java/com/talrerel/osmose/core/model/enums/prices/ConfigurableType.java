/*
 * Maps the one configurable type string, "shade", to its constant; fromValue throws for anything
 * else.
 */
package com.talrerel.osmose.core.model.enums.prices;

import java.util.Locale;

public enum ConfigurableType {
  SHADE("shade");

  // <editor-fold desc="Attributes">
  public final String serverValue;
  // </editor-fold>

  // <editor-fold desc="Constructors">
  ConfigurableType(final String value) {
    this.serverValue = value.toLowerCase(Locale.ENGLISH);
  }
  // </editor-fold>

  // <editor-fold desc="Getters">
  public String serverValue() {
    return this.serverValue;
  }
  // </editor-fold>

  // <editor-fold desc="Utils">
  public static ConfigurableType fromValue(final String serverValue) {
    for (ConfigurableType value : ConfigurableType.values()) {
      // Only one comparison runs; fromValue("Shade") throws, while safeFromValue("Shade")
      // lowercases first and returns SHADE.
      if (value.serverValue.equals(serverValue)) {
        return value;
      }
    }
    throw new IllegalArgumentException("Unrecognized configurable type : " + serverValue);
  }

  public static ConfigurableType safeFromValue(final String serverValue) {
    // Null becomes "" before lowercasing and matches nothing, so it throws
    // IllegalArgumentException like unknown input.
    final String safeServerValue =
        ((serverValue == null) ? "" : serverValue).toLowerCase(Locale.ENGLISH);
    return ConfigurableType.fromValue(safeServerValue);
  }
  // </editor-fold>
}

/*
 * Maps the one fieldable type string, "furniture", to its constant; any other string throws
 * IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.fields;

import java.util.Locale;

public enum FieldableType {
  FURNITURE("furniture");

  // <editor-fold desc="Attributes">
  public final String serverValue;
  // </editor-fold>

  // <editor-fold desc="Constructors">
  FieldableType(final String value) {
    this.serverValue = value.toLowerCase(Locale.ENGLISH);
  }
  // </editor-fold>

  // <editor-fold desc="Getters">
  public String serverValue() {
    return this.serverValue;
  }
  // </editor-fold>

  // <editor-fold desc="Utils">
  public static FieldableType fromValue(final String serverValue) {
    for (FieldableType value : FieldableType.values()) {
      // With a single constant this makes one comparison: fromValue("Furniture") throws, whereas
      // safeFromValue("Furniture") lowercases first and returns FURNITURE.
      if (value.serverValue.equals(serverValue)) {
        return value;
      }
    }
    throw new IllegalArgumentException("Unrecognized fieldable type : " + serverValue);
  }

  public static FieldableType safeFromValue(final String serverValue) {
    final String safeServerValue =
        ((serverValue == null) ? "" : serverValue).toLowerCase(Locale.ENGLISH);
    return FieldableType.fromValue(safeServerValue);
  }
  // </editor-fold>
}

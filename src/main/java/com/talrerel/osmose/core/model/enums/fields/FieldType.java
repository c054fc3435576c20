/*
 * Maps field type strings from a server, numeric or text, to constants through a lowercase
 * serverValue fixed at construction; unknown strings throw IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.fields;

import java.util.Locale;

/** Type of field */
public enum FieldType {
  NUMERIC("numeric"),
  TEXT("text");

  // <editor-fold desc="Attributes">
  public final String serverValue;
  // </editor-fold>

  // <editor-fold desc="Constructors">
  FieldType(final String value) {
    this.serverValue = value.toLowerCase(Locale.ENGLISH);
  }
  // </editor-fold>

  // <editor-fold desc="Getters">
  public String serverValue() {
    return this.serverValue;
  }
  // </editor-fold>

  // <editor-fold desc="Utils">
  public static FieldType fromValue(final String serverValue) {
    for (FieldType value : FieldType.values()) {
      if (value.serverValue.equals(serverValue)) {
        return value;
      }
    }
    throw new IllegalArgumentException("Unrecognized field type : " + serverValue);
  }

  public static FieldType safeFromValue(final String serverValue) {
    // Null becomes "" before lowercasing, which matches no constant, so null and unknown input
    // both end in the exception from fromValue, while "TEXT" resolves to TEXT.
    final String safeServerValue =
        ((serverValue == null) ? "" : serverValue).toLowerCase(Locale.ENGLISH);
    return FieldType.fromValue(safeServerValue);
  }
  // </editor-fold>
}

/*
 * Maps search type strings from a server to constants, each flagged as enabled or not, with only
 * DISABLED flagged false. fromValue matches exactly and throws on no match. safeFromValue first
 * turns null into "" and lowercases, so "MIN_MAX" resolves to MINMAX, while null or unknown text
 * still throws IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.fields;

import java.util.Locale;

/** Type of search */
public enum FieldSearchType {
  DISABLED("disabled", false),
  CONTAINS("contains", true),
  /**
   * The server string has an underscore the constant name lacks, so name() or valueOf cannot stand
   * in for fromValue.
   */
  MINMAX("min_max", true);

  // <editor-fold desc="Attributes">
  public final String serverValue;
  public final boolean isEnabled;
  // </editor-fold>

  // <editor-fold desc="Constructors">
  FieldSearchType(final String value, final boolean isEnabled) {
    this.serverValue = value.toLowerCase(Locale.ENGLISH);
    this.isEnabled = isEnabled;
  }
  // </editor-fold>

  // <editor-fold desc="Getters">
  public String serverValue() {
    return this.serverValue;
  }

  public final boolean isEnabled() {
    return this.isEnabled;
  }
  // </editor-fold>

  // <editor-fold desc="Utils">
  public static FieldSearchType fromValue(final String serverValue) {
    for (FieldSearchType value : FieldSearchType.values()) {
      if (value.serverValue.equals(serverValue)) {
        return value;
      }
    }
    throw new IllegalArgumentException("Unrecognized field search type : " + serverValue);
  }

  public static FieldSearchType safeFromValue(final String serverValue) {
    final String safeServerValue =
        ((serverValue == null) ? "" : serverValue).toLowerCase(Locale.ENGLISH);
    return FieldSearchType.fromValue(safeServerValue);
  }
  // </editor-fold>
}

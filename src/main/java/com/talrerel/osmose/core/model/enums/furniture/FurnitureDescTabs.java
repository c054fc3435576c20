/*
 * Holds two tab sets: the outer constants are plain names with no string mapping, and the nested
 * ServerTabs maps tab strings from a server to constants. Nothing in this enum converts between
 * the two sets.
 */
package com.talrerel.osmose.core.model.enums.furniture;

import java.util.Locale;

public enum FurnitureDescTabs {
  DIVIDER,
  DETAILS,
  DETAILS_MORE,
  FULL_DESC,
  ALBUM,
  ;

  public enum ServerTabs {
    ALBUM("album"),
    DETAILS("details"),
    MORE_DETAILS("more_details"),
    PRESENTATION("presentation");

    // <editor-fold desc="Attributes">
    public final String serverValue;
    // </editor-fold>

    // <editor-fold desc="Constructors">
    ServerTabs(final String value) {
      this.serverValue = value.toLowerCase(Locale.ENGLISH);
    }
    // </editor-fold>

    // <editor-fold desc="Getters">
    public String serverValue() {
      return this.serverValue;
    }
    // </editor-fold>

    // <editor-fold desc="Utils">
    public static ServerTabs fromValue(final String serverValue) {
      // Null becomes "" here, so it reaches the exception with an empty value in the message
      // rather than failing on the comparison.
      String safeValue = (serverValue == null ? "" : serverValue);
      for (ServerTabs value : ServerTabs.values()) {
        // Matching ignores case, so fromValue("Album") already returns ALBUM without going through
        // safeFromValue.
        if (value.serverValue.equalsIgnoreCase(safeValue)) {
          return value;
        }
      }
      throw new IllegalArgumentException(
          "Unrecognized furniture description tab : " + safeValue);
    }

    public static ServerTabs safeFromValue(final String serverValue) {
      final String safeServerValue =
          ((serverValue == null) ? "" : serverValue).toLowerCase(Locale.ENGLISH);
      return ServerTabs.fromValue(safeServerValue);
    }
    // </editor-fold>
  }
}

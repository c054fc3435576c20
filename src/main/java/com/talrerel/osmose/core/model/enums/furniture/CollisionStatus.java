/*
 * Maps collision status strings from a server to three constants, none, box or convex, via a
 * lowercase serverValue set at construction; fromValue throws on any string it cannot match.
 */
package com.talrerel.osmose.core.model.enums.furniture;

import java.util.Locale;

public enum CollisionStatus {
  NO_COLLISION("no_collision"),
  /**
   * Server strings carry a "_collision" suffix, so "box" alone matches nothing, while
   * "box_collision" gives BOX.
   */
  BOX("box_collision"),
  CONVEX("convex_collision");

  // <editor-fold desc="Attributes">
  public final String serverValue;
  // </editor-fold>

  // <editor-fold desc="Constructors">
  CollisionStatus(final String value) {
    this.serverValue = value.toLowerCase(Locale.ENGLISH);
  }
  // </editor-fold>

  // <editor-fold desc="Getters">
  public String serverValue() {
    return this.serverValue;
  }
  // </editor-fold>

  // <editor-fold desc="Utils">
  public static CollisionStatus fromValue(final String serverValue) {
    for (CollisionStatus value : CollisionStatus.values()) {
      if (value.serverValue.equals(serverValue)) {
        return value;
      }
    }
    throw new IllegalArgumentException("Unrecognized collision status : " + serverValue);
  }

  public static CollisionStatus safeFromValue(final String serverValue) {
    // Lowercasing lets "BOX_COLLISION" match, but null becomes "" and still throws from fromValue.
    final String safeServerValue =
        ((serverValue == null) ? "" : serverValue).toLowerCase(Locale.ENGLISH);
    return CollisionStatus.fromValue(safeServerValue);
  }
  // </editor-fold>
}

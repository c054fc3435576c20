package com.talrerel.osmose.core.model.enums;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Sorting orders for lists. */
public enum SortingOrder {
  /**
   * Each serverValue must stay unique, because fromValue returns the first match in declaration
   * order.
   */
  DEFAULT("default"),
  POSITION("position"),
  FAMILY_ASC("family_asc"),
  FAMILY_DSC("family_desc"),
  NAME_ASC("name_asc"),
  NAME_DSC("name_desc"),
  PRICE_ASC("price_asc"),
  PRICE_DSC("price_desc");

  /** The value used by the server. */
  @Nonnull public final String serverValue;

  SortingOrder(final @Nonnull String serverValue) {
    this.serverValue = serverValue;
  }

  /** @return The sorting order matching the given server value. */
  @Nonnull
  public static SortingOrder fromValue(final @Nonnull String serverValue) {
    // The comparison is exact and case sensitive. Lowercase normalization only happens in
    // safeFromValue.
    for (final SortingOrder candidate : SortingOrder.values()) {
      if (candidate.serverValue.equals(serverValue)) {
        return candidate;
      }
    }
    throw new IllegalArgumentException("Unrecognized sorting order : " + serverValue);
  }

  /** @return The sorting order matching the lowercased value, or NAME_DSC if none matches. */
  @Nonnull
  public static SortingOrder safeFromValue(final @Nullable String value) {
    // Null is mapped to "", which matches no value and therefore falls back to NAME_DSC.
    final String valueToUse = (value == null) ? "" : value;
    final String safeValue = valueToUse.toLowerCase(Locale.ENGLISH);
    try {
      return fromValue(safeValue);
    } catch (IllegalArgumentException e) {
      // Any unknown value, including null or empty, silently becomes NAME_DSC rather than DEFAULT.
      return SortingOrder.NAME_DSC;
    }
  }

  @Nonnull
  public String serverValue() {
    return serverValue;
  }
}

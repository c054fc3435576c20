package com.talrerel.osmose.core.model.enums;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Values the override subject can take. */
public final class TargetOverrideType {
  /** Value for accessory. */
  public static final String ACCESSORY = "accessory";
  /** Value for furniture. */
  public static final String FURNITURE = "furniture";
  /** All values that can be taken. */
  public static final Set<String> VALUES = Sets.newHashSet(ACCESSORY, FURNITURE);

  /**
   * @param type Which type ?
   * @return The given type, throws an IllegalArgumentException on invalid type.
   */
  @Nonnull
  public static String fromValue(final @Nonnull String type) {
    // The check is case sensitive, so "Accessory" is rejected here. Only safeFromValue lowercases
    // first.
    if (!VALUES.contains(type)) {
      throw new IllegalArgumentException("Unrecognized target override type : " + type);
    } else {
      return type;
    }
  }

  /** @return lower case value of the {@link TargetOverrideType}. */
  @Nonnull
  public static String safeFromValue(final @Nullable String value) {
    // Unlike SortingOrder.safeFromValue, this has no fallback. Null or unknown values still throw
    // IllegalArgumentException after lowercasing, and null becomes "" and is rejected.
    return fromValue(((value == null) ? "" : value).toLowerCase(Locale.ENGLISH));
  }
}

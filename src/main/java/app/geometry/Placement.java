/*
 * Pairs an origin vector with a tint color. copyFrom copies values into the existing objects
 * rather than replacing them, and equality covers both fields.
 */
package app.geometry;

import java.io.Serializable;

import app.util.CommonUtils;

public class Placement implements Serializable {
  public Vector32 origin;
  public Color2 tint;

  /**
   * Stores the given references directly, so later changes to those vector or color objects by
   * their other holders show up in this Placement.
   */
  public Placement(final Vector32 origin, final Color2 tint) {
    this.origin = origin;
    this.tint = tint;
  }

  public final void copyFrom(final Placement placement) {
    // origin and tint must be non-null on both this object and placement, because each is
    // dereferenced; anything else sharing these objects also sees the copied values.
    origin.copyFrom(placement.origin);
    tint.copyFrom(placement.tint);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null || obj.getClass() != Placement.class) {
      return false;
    }
    final Placement other = (Placement) obj;
    return (CommonUtils.equalsNullSafe(origin, other.origin))
        && (CommonUtils.equalsNullSafe(tint, other.tint));
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = CommonUtils.hashCombine(result, origin);
    result = CommonUtils.hashCombine(result, tint);
    return result;
  }
}

/*
 * A mutable 2D point with float coordinates, starting at (0, 0). copyFrom and set overwrite it in
 * place, and equals and hashCode use x then y.
 */
package app.geometry;

import java.io.Serializable;

import app.util.CommonUtils;

public class FloatPoint implements Serializable {
  public float x, y;

  public FloatPoint() {
    this.set(0, 0);
  }

  public FloatPoint(final float x, final float y) {
    this.set(x, y);
  }

  public void copyFrom(final FloatPoint point) {
    final float x = point.x;
    final float y = point.y;
    this.x = x;
    this.y = y;
  }

  public void set(final float x, final float y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public boolean equals(final Object obj) {
    // An exact class match is required, so a subclass instance never equals a FloatPoint.
    if (obj == null || obj.getClass() != FloatPoint.class) {
      return false;
    }
    final FloatPoint other = (FloatPoint) obj;
    return (CommonUtils.equalsNullSafe(x, other.x) && CommonUtils.equalsNullSafe(y, other.y));
  }

  @Override
  public int hashCode() {
     // Starts from 0 and folds x and then y through hashCombine; swapping that order would change
     // every hash value.
     int result = 0;
    result = CommonUtils.hashCombine(result, x);
    result = CommonUtils.hashCombine(result, y);
    return result;
  }
}

/*
 * A mutable 2D point with int coordinates, defaulting to (0, 0), with value equality, a hash over
 * x then y, and a bracketed text form.
 */
package app.geometry;

import java.io.Serializable;

import app.util.CommonUtils;

public class IntPoint implements Serializable {
  public int x = 0, y = 0;

  public IntPoint() {
    this(0, 0);
  }

  public IntPoint(final int x, final int y) {
    this.x = x;
    this.y = y;
  }

  public void copyFrom(final IntPoint point) {
    final int x = point.x, y = point.y;
    this.x = x;
    this.y = y;
  }

  @Override
  public boolean equals(final Object obj) {
    // An exact class match is required, so a subclass instance never compares equal to an
    // IntPoint.
    if (obj == null || obj.getClass() != IntPoint.class) {
      return false;
    }
    final IntPoint other = (IntPoint) obj;
    return (CommonUtils.equalsNullSafe(x, other.x) && CommonUtils.equalsNullSafe(y, other.y));
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = CommonUtils.hashCombine(result, x);
    result = CommonUtils.hashCombine(result, y);
    return result;
  }

  @Override
  public String toString() {
    // For example, x = 3 and y = -1 give "[3, -1]".
    return "[" + x + ", " + y + "]";
  }
}

/*
 * A mutable serializable 3D vector of floats, with constructors, in-place set and copy, value
 * equality, a hash over x, y and z in that order, and a bracketed text form.
 */
package app.geometry;

import java.io.Serializable;

import app.util.CommonUtils;

public class Vector32 implements Serializable {
  public float x, y, z;

  /**
   * Leaves x, y and z at the Java default of 0.
   */
  public Vector32() {
  }

  // Explicit copy constructor.
  public Vector32(final Vector32 vector) {
    // All three components are read from the source before any is assigned, the same
    // read-then-write order that copyFrom uses.
    final float x = vector.x, y = vector.y, z = vector.z;
    set(x, y, z);
  }

  public Vector32(final float x, final float y, final float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * set is final, so subclasses cannot override it, and calls to it from the copy constructor
   * always run this version.
   */
  public final void set(final float x, final float y, final float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public final void copyFrom(final Vector32 vector) {
    final float x = vector.x, y = vector.y, z = vector.z;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public boolean equals(final Object obj) {
    // An exact class match is required, so a subclass instance never equals a Vector32.
    if (obj == null || obj.getClass() != Vector32.class) {
      return false;
    }
    final Vector32 other = (Vector32) obj;
    return (CommonUtils.equalsNullSafe(x, other.x))
        && (CommonUtils.equalsNullSafe(y, other.y))
        && (CommonUtils.equalsNullSafe(z, other.z));
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = CommonUtils.hashCombine(result, x);
    result = CommonUtils.hashCombine(result, y);
    result = CommonUtils.hashCombine(result, z);
    return result;
  }

  @Override
  public String toString() {
    // The components are floats, so (1, 2, 3) prints as "[1.0, 2.0, 3.0]".
    return "[" + x + ", " + y + ", " + z + "]";
  }
}

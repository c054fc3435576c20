/*
 * Holds a mutable RGBA color as four public floats, defaulting to opaque black (0, 0, 0, 1).
 * equals and hashCode compare and fold the four channels in the same fixed order, so equal colors
 * hash alike.
 */
package app.geometry;

import java.io.Serializable;

import app.util.CommonUtils;

public class Color2 implements Serializable {
  public float red, green, blue, alpha;

  public Color2() {
    this(0, 0, 0, 1);
  }

  public Color2(final float red, final float green, final float blue, final float alpha) {
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.alpha = alpha;
  }

  public void copyFrom(final Color2 color) {
    // All four channels are read before any is written, so copying from this same object leaves it
    // unchanged.
    final float red = color.red, green = color.green, blue = color.blue, alpha = color.alpha;
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.alpha = alpha;
  }

  @Override
  public boolean equals(final Object obj) {
    // Comparing getClass exactly rather than using instanceof means an instance of a subclass
    // never equals a Color2, which keeps equals symmetric.
    if (obj == null || obj.getClass() != Color2.class) {
      return false;
    }
    final Color2 other = (Color2) obj;
    return (CommonUtils.equalsNullSafe(red, other.red))
        && (CommonUtils.equalsNullSafe(green, other.green))
        && (CommonUtils.equalsNullSafe(blue, other.blue))
        && (CommonUtils.equalsNullSafe(alpha, other.alpha));
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = CommonUtils.hashCombine(result, red);
    result = CommonUtils.hashCombine(result, green);
    result = CommonUtils.hashCombine(result, blue);
    result = CommonUtils.hashCombine(result, alpha);
    return result;
  }
}

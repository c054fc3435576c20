/*
 * Stores the size and offset of a box on each axis as BigDecimal values. The values are copied
 * field by field from a mutable temp data object. mergeWith copies in the other direction, so a
 * temp object can be filled from an existing instance, edited, and then used to build a new one.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.geometry.Vector32;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Size and offset of a volume checker, in three dimensions.
 */
public class VolumeCheckerData implements Serializable {
  public final BigDecimal sizeX;
  public final BigDecimal sizeY;
  public final BigDecimal sizeZ;
  public final BigDecimal offsetX;
  public final BigDecimal offsetY;
  public final BigDecimal offsetZ;

  /** Constructor. */
  public VolumeCheckerData(final VolumeCheckerDataTempData source) {
    sizeX = source.sizeX;
    sizeY = source.sizeY;
    sizeZ = source.sizeZ;
    offsetX = source.offsetX;
    offsetY = source.offsetY;
    offsetZ = source.offsetZ;
  }

  public final Vector32 dimensions() {
    // A null size field throws NullPointerException here, and values are rounded to float
    // precision.
    return new Vector32(sizeX.floatValue(), sizeY.floatValue(), sizeZ.floatValue());
  }

  public final Vector32 offset() {
    return new Vector32(offsetX.floatValue(), offsetY.floatValue(), offsetZ.floatValue());
  }

  /** {@link VolumeCheckerData}'s {@linkplain TempData} implementation. */
  public static final class VolumeCheckerDataTempData {
    public BigDecimal sizeX;
    public BigDecimal sizeY;
    public BigDecimal sizeZ;
    public BigDecimal offsetX;
    public BigDecimal offsetY;
    public BigDecimal offsetZ;

    /**
     * All six fields are overwritten, including with null values, rather than only the ones set in
     * other.
     */
    public final void mergeWith(final VolumeCheckerData other) {
      sizeX = other.sizeX;
      sizeY = other.sizeY;
      sizeZ = other.sizeZ;
      offsetX = other.offsetX;
      offsetY = other.offsetY;
      offsetZ = other.offsetZ;
    }
  }
}

/*
 * Turns the optional width, height, depth and door-size limits of a model into fixed BigDecimal
 * values. When a catalog is given, each missing limit is filled from the catalog's own
 * configuration; any limit still missing becomes zero. All three constructors funnel into the
 * Optional<Catalog> one, which calls mergeWith on the temp data before reading it. The door-count
 * helpers then divide a width by the door sizes. The optissime fields are fixed constants, except
 * the depth limits, which copy the merged depthMax and depthMin.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Holds the parametric configuration for a model.
 */
public class ParametricConfiguration implements Serializable {
  /**
   * Upper bound applied with Math.min in maximumDoorCountFor.
   */
  public static final int DOOR_COUNT_MAX = Integer.MAX_VALUE;
  public static final int DOOR_COUNT_MIN = 2;
  public final BigDecimal depthDefault;
  public final BigDecimal depthMax;
  public final BigDecimal depthMin;
  public final BigDecimal heightDefault;
  public final BigDecimal heightMax;
  public final BigDecimal heightMin;
  public final BigDecimal widthDefault;
  public final BigDecimal widthMax;
  public final BigDecimal widthMin;
  public final BigDecimal doorMaximumSize;
  public final BigDecimal doorMinimumSize;

  /**
   * Optissime dimensions.
   */
  public final BigDecimal optissimeDepthDefault = BigDecimal.valueOf(400);
  public final BigDecimal optissimeDepthMax;
  public final BigDecimal optissimeDepthMin;
  public final BigDecimal optissimeHeightMin = BigDecimal.valueOf(2500);
  /**
   * Initialisers run in textual order, so optissimeHeightMin must be declared first; min, max and
   * default all hold the same value.
   */
  public final BigDecimal optissimeHeightMax = optissimeHeightMin;
  public final BigDecimal optissimeHeightDefault = optissimeHeightMax;
  public final BigDecimal optissimeWidthDefault = BigDecimal.valueOf(1200);
  public final BigDecimal optissimeWidthMax = BigDecimal.valueOf(5000);
  public final BigDecimal optissimeWidthMin = BigDecimal.valueOf(1200);
  public final BigDecimal optissimeDoorSizeMin = BigDecimal.valueOf(608);
  public final BigDecimal optissimeDoorSizeMax = BigDecimal.valueOf(908);

  public ParametricConfiguration(ParametricTempData tempData) {
    // With no catalog nothing is merged, so every absent limit becomes zero.
    this(tempData, Optional.<Catalog>absent());
  }

  /**
   * Whole number of doors, rounded up so that the doors cover the width; for example
   * 5000 / 908 = 5.51, which gives 6. A door width of zero throws ArithmeticException.
   */
  public static int optissimeNumberOfDoorsFor(BigDecimal doorWidth, BigDecimal totalWidth) {
    // The int argument is the rounding mode BigDecimal.ROUND_CEILING, and the quotient keeps
    // totalWidth's scale. A width written as 5000.00 therefore yields 5.51, and intValue then
    // truncates that to 5.
    return totalWidth.divide(doorWidth, 2).intValue();
  }

  public final int maximumDoorCountFor(BigDecimal depthWidth) {
    // Guard against div by zero.
    if (doorMinimumSize.signum() == 0) {
      return 1;
    }
    // Rounding mode 1 is ROUND_DOWN at depthWidth's scale, so 5000 / 608 = 8.22 gives 8 doors of
    // at least the minimum size, and a zero minimum returns 1 before dividing.
    return Math.min(DOOR_COUNT_MAX, depthWidth.divide(doorMinimumSize, 1).intValue());
  }

  /**
   * Width over the maximum door size, rounded up and raised to at least DOOR_COUNT_MIN; for
   * example 2000 / 908 = 2.2, which gives 3. A zero maximum size returns 0 without dividing.
   */
  public final int minimumDoorCountFor(BigDecimal depthWidth) {
    // Guard against div by zero.
    if (doorMaximumSize.signum() == 0) {
      return 0;
    }
    // As with the other door counts, the ceiling is taken at depthWidth's scale before intValue
    // truncates.
    int minimumDoorCount = depthWidth.divide(doorMaximumSize, 2).intValue();
    return Math.max(DOOR_COUNT_MIN, minimumDoorCount);
  }

  public ParametricConfiguration(ParametricTempData tempData, Catalog catalog) {
    // Guava's Optional.of rejects a null catalog with NullPointerException.
    this(tempData, Optional.of(catalog));
  }

  public ParametricConfiguration(ParametricTempData tempData, Optional<Catalog> catalog) {
    // mergeWith changes the caller's temp data object in place, so the values merged from the
    // catalog stay in it after construction.
    if (catalog.isPresent()) {
      // Augment temp data with catalog values:
      tempData.mergeWith(catalog.get().parametricConfiguration());
    }
    // Any limit still absent after merging defaults to zero, and a zero door size makes the
    // door-count helpers return their guard values.
    depthDefault = tempData.depthDefault.or(BigDecimal.ZERO);
    depthMax = tempData.depthMax.or(BigDecimal.ZERO);
    optissimeDepthMax = depthMax;
    depthMin = tempData.depthMin.or(BigDecimal.ZERO);
    optissimeDepthMin = depthMin;
    heightDefault = tempData.heightDefault.or(BigDecimal.ZERO);
    heightMax = tempData.heightMax.or(BigDecimal.ZERO);

    heightMin = tempData.heightMin.or(BigDecimal.ZERO);
    widthDefault = tempData.widtDefault.or(BigDecimal.ZERO);
    widthMax = tempData.widthMax.or(BigDecimal.ZERO);
    widthMin = tempData.widthMin.or(BigDecimal.ZERO);
    doorMaximumSize = tempData.doorMaximumSize.or(BigDecimal.ZERO);
    doorMinimumSize = tempData.doorMinimumSize.or(BigDecimal.ZERO);
  }

  public static class ParametricTempData {
    public Optional<BigDecimal> depthDefault = Optional.absent();
    public Optional<BigDecimal> depthMax = Optional.absent();
    public Optional<BigDecimal> depthMin = Optional.absent();
    public Optional<BigDecimal> heightDefault = Optional.absent();
    public Optional<BigDecimal> heightMax = Optional.absent();
    public Optional<BigDecimal> heightMin = Optional.absent();
    public Optional<BigDecimal> widtDefault = Optional.absent();
    public Optional<BigDecimal> widthMax = Optional.absent();
    public Optional<BigDecimal> widthMin = Optional.absent();
    public Optional<BigDecimal> doorMaximumSize = Optional.absent();
    public Optional<BigDecimal> doorMinimumSize = Optional.absent();

    /**
     * Fills only absent fields, so values already present in the temp data win over the catalog's.
     * The catalog configuration holds no absent values, so every field is present afterwards,
     * possibly as zero.
     */
    public final void mergeWith(ParametricConfiguration configuration) {
      if (!this.depthDefault.isPresent()) {
        this.depthDefault = Optional.of(configuration.depthDefault);
      }
      if (!this.depthMax.isPresent()) {
        this.depthMax = Optional.of(configuration.depthMax);
      }
      if (!this.depthMin.isPresent()) {
        this.depthMin = Optional.of(configuration.depthMin);
      }
      if (!this.heightDefault.isPresent()) {
        this.heightDefault = Optional.of(configuration.heightDefault);
      }
      if (!this.heightMax.isPresent()) {
        this.heightMax = Optional.of(configuration.heightMax);
      }
      if (!this.heightMin.isPresent()) {
        this.heightMin = Optional.of(configuration.heightMin);
      }
      if (!this.widtDefault.isPresent()) {
        this.widtDefault = Optional.of(configuration.widthDefault);
      }
      if (!this.widthMax.isPresent()) {
        this.widthMax = Optional.of(configuration.widthMax);
      }
      if (!this.widthMin.isPresent()) {
        this.widthMin = Optional.of(configuration.widthMin);
      }
      if (!this.doorMaximumSize.isPresent()) {
        this.doorMaximumSize = Optional.of(configuration.doorMaximumSize);
      }
      if (!this.doorMinimumSize.isPresent()) {
        this.doorMinimumSize = Optional.of(configuration.doorMinimumSize);
      }
    }
  }
}

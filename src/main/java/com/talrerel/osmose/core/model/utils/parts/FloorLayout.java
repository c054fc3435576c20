/*
 * Builds a rectangular floor of tile accessories around a single root tile. LayoutInformation.from
 * accepts a configuration only if generation is enabled, the furniture classifier asks for it,
 * exactly one accessory sits on parent -1 with nonzero x and y, and that tile has a target for
 * each side. Otherwise it gives null and no tiles are made. generateFloorLayout then sizes the
 * grid from the furniture dimensions. It chains copies left and right of the root, then up and
 * down from each tile of that row, and fills and stores all copies.
 */
package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;

import app.util.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Tool to generate a floor layout of tiles for furniture built with accessories.
 */
public final class FloorLayout {

  public static final String TOP_TAG = "top";
  public static final String RIGHT_TAG = "right";
  public static final String BOTTOM_TAG = "bottom";
  public static final String LEFT_TAG = "left";

  /**
   * Width and height used when the furniture has no x or y.
   */
  public static final double FLOOR_SIZE = 800.f;

  /** Helper class for disambiguating floor layout naming scheme. */
  public static class LayoutInformation {
    public Accessory tile;
    public AssemblyLocation topLocation;
    public AssemblyLocation rightLocation;
    public AssemblyLocation bottomLocation;
    public AssemblyLocation leftLocation;

    public static LayoutInformation from(Configuration configuration) {
      if (!ModelConfiguration.enableFloorLayoutGeneration) {
        return null;
      }
      // Check if the furniture needs layout generation.
      if (!configuration.furniture().classifier.needsLayoutGeneration) {
        return null;
      }

      // Check if exactly one accessory has the parent id -1.
      List<Accessory> accessories = configuration.accessoriesOnParent(-1L);
      if (accessories.size() != 1) {
        return null;
      }

      LayoutInformation result = new LayoutInformation();
      result.tile = accessories.get(0);
      if (CommonUtils.isZero(result.tile.x()) || CommonUtils.isZero(result.tile.y())) {
        return null;
      }

      for (AssemblyLocation location :
          result.tile.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
        // Targets are matched by substring in this order, so an id containing both "left" and
        // "top" counts as left. A later target with the same tag replaces an earlier one.
        if (location.internalId().contains(LEFT_TAG)) {
          result.leftLocation = location;
        } else if (location.internalId().contains(TOP_TAG)) {
          result.topLocation = location;
        } else if (location.internalId().contains(RIGHT_TAG)) {
          result.rightLocation = location;
        } else if (location.internalId().contains(BOTTOM_TAG)) {
          result.bottomLocation = location;
        }
      }
      if (!result.hasValidLocations()) {
        return null;
      }

      return result;
    }

    private boolean hasValidLocations() {
      return this.leftLocation != null
          && this.topLocation != null
          && this.rightLocation != null
          && this.bottomLocation != null;
    }
  }

  public static boolean usesFloorLayoutGeneration(Configuration configuration) {
    return LayoutInformation.from(configuration) != null;
  }

  /**
   * Each copy is installed at targetLocation on the previous copy, so n copies form a line going
   * out from startingAccessory, and n of zero or less adds nothing. Returns the copies in the
   * order added.
   */
  public static List<Accessory> addNAccessories(
      List<AccessoryReplacement> output,
      Configuration workingCopy,
      Accessory startingAccessory,
      AssemblyLocation targetLocation,
      int n) {

    Accessory lastAddedAccessory = startingAccessory;
    List<Accessory> addedAccessories = new ArrayList<>();
    for (int i = 0; i < n; i += 1) {
      lastAddedAccessory =
          AccessoryOperations.addAccessoryReplacement(
              output,
              workingCopy,
              lastAddedAccessory,
              lastAddedAccessory,
              targetLocation);
      addedAccessories.add(lastAddedAccessory);
    }
    return addedAccessories;
  }

  public static final BigDecimal EXTRA_TILES_FACTOR = new BigDecimal(1.1);

  /**
   * Add tiles lines to the working copy.
   *
   * @param config parts generation config.
   * @return output results
   */
  public static List<AccessoryReplacement> generateFloorLayout(PartsUtils.DefaultPartsConfig config) {

    ArrayList<AccessoryReplacement> output = new ArrayList<>();
    LayoutInformation tileInfo = LayoutInformation.from(config.workingCopy);
    if (tileInfo == null) {
      return output;
    }
    Configuration workingCopy = config.workingCopy;

    // Each dimension adds a margin: 180 to the width and 100 to the height.
    double ceiningWidth = FLOOR_SIZE;
    if (workingCopy.furniture().x != null) {
      ceiningWidth = workingCopy.furniture().x.doubleValue() + 180.0;
    }

    double ceiningHeight = FLOOR_SIZE;
    if (workingCopy.furniture().y != null) {
      ceiningHeight = workingCopy.furniture().y.doubleValue() + 100.0;
    }

    // The tile's x and y are nonzero, as from() checks, so these divisions are defined.
    double tilesPerSideFF = ceiningWidth / tileInfo.tile.x().doubleValue();
    double tilesPerTopFF = ceiningHeight / tileInfo.tile.y().doubleValue();

    // Tiles beyond the center on each side. A width of 800 with a 100 tile gives 8, and (8 - 1) /
    // 2 = 3.5 rounds up to 4, so the row spans 4 + 1 + 4 = 9 tiles.
    int tilesPerSide = (int) Math.ceil((tilesPerSideFF - 1.f) / 2.f);
    int tilesPerTop = (int) Math.ceil((tilesPerTopFF - 1.f) / 2.f);

    List<Accessory> sideToProcess = new ArrayList<>();
    sideToProcess.add(tileInfo.tile);

    sideToProcess.addAll(
        addNAccessories(
            output, workingCopy, tileInfo.tile, tileInfo.leftLocation, tilesPerSide));
    sideToProcess.addAll(
        addNAccessories(
            output, workingCopy, tileInfo.tile, tileInfo.rightLocation, tilesPerSide));

    // Each tile of the center row gets a column up and down, giving a grid of (2 * tilesPerSide +
    // 1) by (2 * tilesPerTop + 1) tiles.
    for (Accessory tile : sideToProcess) {
      addNAccessories(output, workingCopy, tile, tileInfo.topLocation, tilesPerTop);
      addNAccessories(output, workingCopy, tile, tileInfo.bottomLocation, tilesPerTop);
    }

    // Only the new tiles in output are filled and stored; the root tile is not among them.
    AccessoryOperations.fillAndApplyAccessories(config.partsCreator, workingCopy, output);
    return output;
  }
}

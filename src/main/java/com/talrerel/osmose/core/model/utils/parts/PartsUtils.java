package com.talrerel.osmose.core.model.utils.parts;

import app.util.Pair2;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import app.function.BiFunction;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.InstanceState;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Shade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that compute which accessories and shades to add or remove on a configuration.
 * Every public entry point works on copies of the configuration, so the configuration passed in is
 * not modified here.
 */
public final class PartsUtils {

  /**
   * Calculates, for a given accessory that has been modified, which accessories linked to it
   * should be removed.
   * @param parentAccessory The accessory
   * @param findAccessory A function that finds an accessory from a configuration and a part instance
   * @return The list of accessories to remove
   */
  public static List<Accessory> accessoriesToRemoveOnAccessoryLoad(
      Configuration configuration,
      Accessory parentAccessory,
      List<Long> children,
      BiFunction<Configuration, PartInstance, Accessory> findAccessory) {
    // Only delegates; the decision about which linked accessories to drop is made entirely in
    // AccessoryOperations.
    return AccessoryOperations.accessoriesToRemoveFor(
        configuration, parentAccessory, children, findAccessory);
  }

  /**
   * Returns all accessories that are allowed in the theme of the given configuration.
   * @param partsCreator A parts creator
   * @return The list of all accessories available for the theme
   */
  public static List<BasePart<?>> allAccessoriesFromTheme(
      Configuration originalConfig, final PartsCreator partsCreator) {
    final List<AccessoryReplacement> modifiables = new ArrayList<>();
    // Without a structure there is nothing to hang parts on, so an empty, modifiable list is
    // returned and computeDiff is never reached.
    if (originalConfig.structure() != null) {
      modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false));
    } else {
      return new ArrayList<>();
    }

    // Existing accessories are added as replacements with no old accessory, so their own zones are
    // also scanned for theme items.
    for (final Accessory acc : originalConfig.accessories().values()) {
      modifiables.add(new AccessoryReplacement(acc, null, false));
    }

    final DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    // Overwriting means zones that already hold an accessory are still filled, which yields the
    // whole theme offer instead of only the gaps.
    config.overwriteExistingAccessories = true;
    config.includeAccessories = true;

    return computeDiff(partsCreator, originalConfig, defaultPartsInternal(config));
  }

  /**
   * Returns all shades that are allowed in the theme of the given configuration.
   * @param partsCreator A parts creator
   * @return The list of all shades available for the theme
   */
  public static List<BasePart<?>> allShadesFromTheme(
      Configuration originalConfig, PartsCreator partsCreator) {
    final List<AccessoryReplacement> modifiables = new ArrayList<>();
    if (originalConfig.structure() != null) {
      modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false));
    } else {
      return new ArrayList<>();
    }

    for (final Accessory acc : originalConfig.accessories().values()) {
      modifiables.add(new AccessoryReplacement(acc, null, false));
    }

    final DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    // Same as the accessory variant, but only shades are computed because includeAccessories stays
    // false.
    config.overwriteExistingShades = true;
    config.includeShades = true;

    return computeDiff(partsCreator, originalConfig, defaultPartsInternal(config));
  }

  /**
   * Applies the shade instance state to the instance.
   * @param instanceState The instance state to apply
   */
  public static void applyInstanceState(
      InstanceState instanceState,
      ShadeOpacityStyle shadeOpacityStyle,
      ShadeRotationStyle shadeRotationStyle) {
    // Any style other than ACTIVATED or DEACTIVATED leaves the current state untouched. A null
    // style throws NullPointerException from the switch.
    switch (shadeOpacityStyle) {
      case ACTIVATED:
        instanceState.setOpaque(true);
        break;
      case DEACTIVATED:
        instanceState.setOpaque(false);
        break;
    }

    switch (shadeRotationStyle) {
      case ACTIVATED:
        instanceState.setRotated(true);
        break;
      case DEACTIVATED:
        instanceState.setRotated(false);
        break;
    }
  }

  /**
   * Registers the new and removed parts with the parts creator, if it needs a diff.
   */
  public static <T extends BasePart<?>> List<T> computeDiff(
      final PartsCreator partsCreator, Configuration originalConfiguration, final List<T> parts) {
    // Parts are keyed by (partType, id), so the same id under two part types counts as two parts.
    // When no diff is needed the list is returned unchanged and nothing is registered.
    if (!partsCreator.needsDiff()) {
      return parts;
    }

    final Map<Pair2<ModelType, Long>, BasePart<?>> allOldParts = new HashMap<>();
    final Map<Pair2<ModelType, Long>, BasePart<?>> allNewParts = new HashMap<>();

    // Each part is stored into this copy in order, so it ends up holding every new part. Anything
    // still missing from it at the end has really been removed.
    final Configuration configWithEverything = originalConfiguration.copy();
    for (final T part : parts) {
      final Pair2<ModelType, Long> newKey = new Pair2<>(part.partType(), part.id());

      // Only the first part with a given key is kept, and parts the original configuration already
      // shows are not reported as new.
      if (!allNewParts.containsKey(newKey)
          && !originalConfiguration.isBasePartInConfiguration(part)) {
        allNewParts.put(newKey, part);
      }

      // look for parts that no longer appear
      final List<BasePart<?>> toRemove = configWithEverything.storeDisplayedPart(part);
      for (final BasePart<?> removed : toRemove) {
        final Pair2<ModelType, Long> oldKey = new Pair2<>(removed.partType(), removed.id());
        // The first displaced instance wins. A part displaced twice is recorded once.
        if (!allOldParts.containsKey(oldKey)) {
          allOldParts.put(oldKey, removed);
        }
      }
    }

    final Map<Pair2<ModelType, Long>, BasePart<?>> allRemovedParts = new HashMap<>();
    for (final BasePart<?> part : allOldParts.values()) {
      // A part displaced at one location but shown again at another is not reported as removed.
      if (!configWithEverything.isBasePartInConfiguration(part)) {
        allRemovedParts.put(new Pair2<>(part.partType(), part.id()), part);
      }
    }

    // Removed parts are registered before new parts.
    partsCreator.registerRemovedParts(allRemovedParts);
    partsCreator.registerNewPart(allNewParts);
    return parts;
  }

  public static BasePart<?> createAccessoryWithCache(
      final PartsCreator featuresAndPartsCreator,
      Configuration originalConfig,
      final PartToDisplay partToDisplay,
      final Map<Long, Accessory> cache) {
    return createPartWithCache(
        featuresAndPartsCreator,
        Modifiable.ModifiableType.ACCESSORIES,
        originalConfig,
        partToDisplay,
        cache);
  }

  public static BasePart<?> createPartWithCache(
      final PartsCreator featuresAndPartsCreator,
      final Modifiable.ModifiableType type,
      Configuration originalConfig,
      final PartToDisplay partToDisplay,
      final Map<Long, ? extends BasePart<?>> cache) {
    // A mismatched type is rejected up front, so a shade can never be built through the accessory
    // path or the other way round.
    if (partToDisplay.type != type) {
      throw new IllegalArgumentException(
          "Cannot create " + type + " from the given type: " + partToDisplay.type);
    }
    BasePart<?> part = null;
    if (partToDisplay.partId != null) {
      // From the cache
      part = cache.get(partToDisplay.partId);

      if (part == null) {
        // from the original config
        for (final BasePart<?> possibility :
            type == Modifiable.ModifiableType.SHADES
                ? originalConfig.shades().values()
                : originalConfig.accessories().values()) {
          // Both sides unbox to long, so ids are compared by value and not by reference.
          if (possibility.id() == partToDisplay.partId) {
            part = possibility;
            break;
          }
        }
      }

      if (part != null) {
        // The part that was found is copied onto the requested instance, so the cached or
        // configured part itself is never modified.
        return part.copyWithoutRuntimeInfo(partToDisplay.partInstance);
      }
    }

    // if not; we have to create it
    return featuresAndPartsCreator.createPart(originalConfig, partToDisplay);
  }

  /**
   * Creates a shade, reusing a cached part or a part of the configuration with the same id when
   * possible.
   */
  public static BasePart<?> createShadeWithCache(
      final PartsCreator featuresAndPartsCreator,
      Configuration config,
      final PartToDisplay partToDisplay,
      final Map<Long, Shade> cache) {
    return createPartWithCache(
        featuresAndPartsCreator, Modifiable.ModifiableType.SHADES, config, partToDisplay, cache);
  }

  /**
   * @param config The DefaultPartsConfig
   */
  public static List<BasePart<?>> defaultPartsInternal(final DefaultPartsConfig config) {
    // A copy of the list, so the accessories added below do not grow the list the caller passed
    // in.
    final List<AccessoryReplacement> updatedModifiables = new ArrayList<>(config.modifiables);

    final List<BasePart<?>> result = new ArrayList<>();
    if (config.includeAccessories) {
      final List<AccessoryReplacement> accs =
          AccessoryOperations.defaultAccessoriesInternal(config, new HashMap<>(), false);

      final List<Accessory> rawAccessories = new ArrayList<>();
      for (final AccessoryReplacement replacement : accs) {
        // Every replacement from defaultAccessoriesInternal must carry an Accessory, or this cast
        // throws ClassCastException.
        rawAccessories.add((Accessory) replacement.newModifiable);
      }
      // make sure we have all the fields created
      config.partsCreator.fillAccessoryData(
          config.originalConfig.requireCatalog(), rawAccessories);

      // return the accessories
      updatedModifiables.addAll(accs);
      result.addAll(rawAccessories);
    }

    if (config.includeShades) {
      // Shades run on a copy whose modifiables include the accessories just produced, so those new
      // accessories also get default shades. This is why accessories must be computed before
      // shades.
      final DefaultPartsConfig inner = config.copy();
      inner.modifiables = updatedModifiables;
      final List<Shade> defaultShades = ShadeOperations.defaultShadesInternal(inner);
      config.partsCreator.fillShadesData(config.originalConfig.requireCatalog(), defaultShades);
      result.addAll(defaultShades);
    }
    return result;
  }

  /**
   * Returns the parts that were automatically applied after selecting a new structure.
   * @param partsCreator A parts creator
   * @return The list of all auto-applied parts
   */
  public static List<BasePart<?>> defaultPartsOfEmptyConfiguration(
      Configuration originalConfig, final PartsCreator partsCreator) {
    final List<AccessoryReplacement> modifiables = new ArrayList<>();
    if (originalConfig.structure() != null) {
      // Only the structure is seeded. Existing accessories are ignored, as if the configuration
      // were empty.
      modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false));
    } else {
      return new ArrayList<>();
    }

    final DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    config.includeAccessories = true;
    config.includeShades = true;

    return computeDiff(partsCreator, originalConfig, defaultPartsInternal(config));
  }

  /**
   * Returns the parts that were automatically applied after selecting a new accessory.
   * @param originalConfig The original configuration
   * @param partsCreator A parts creator
   * @param acc The new accessory
   * @param path The absolute location path of this accessory, in Object IDs (0 for the root)
   * @return The list of all auto applied parts for the accessory
   */
  public static List<BasePart<?>>
      defaultPartsOnAccessoryLoad( // NOSONAR
          Configuration originalConfig,
          final PartsCreator partsCreator,
          Accessory acc,
          List<Long> path,
          boolean useApproximativeMatching) {
    final List<AccessoryReplacement> modifiables = new ArrayList<>();

    // The accessory currently at the location of the new one, if any
    final Accessory accCurrent =
        originalConfig
            .accessoryOnParentAndLocation(
                acc.relationship().location().parentId, acc.relationship().compatibility().targetId)
            .orNull();
    modifiables.add(new AccessoryReplacement(acc, accCurrent, false));

    // Find auto-apply accs
    modifiables.addAll(
        AccessoryOperations.accessoriesToAutoApplyFor(
            partsCreator,
            originalConfig,
            originalConfig.copy(),
            acc,
            path,
            useApproximativeMatching));

    // Replace all accessories in the current configuration
    final Configuration working = originalConfig.copy();
    // Captured before defaultPartsInternal so the explicitly chosen and auto-applied accessories
    // head the returned list.
    final List<Accessory> nonDefaultAccessories = new ArrayList<>();
    for (AccessoryReplacement replacement : modifiables) {
      nonDefaultAccessories.add((Accessory) replacement.newModifiable);
    }

    // The working copy must already hold the new accessories before default parts are computed
    // against it.
    AccessoryOperations.fillAndApplyAccessories(partsCreator, working, modifiables);

    final DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = working;
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    config.recreateHierarchy = true;
    config.useApproximativeMatching = useApproximativeMatching;
    config.includeAccessories = true;
    config.includeShades = true;
    // Hierarchy recreation is what lets the shade step reuse shades of replaced accessories.
    config.addMissingAutoApplies = true;

    final List<BasePart<?>> defaultParts = new ArrayList<>(nonDefaultAccessories);
    defaultParts.addAll(defaultPartsInternal(config));

    return computeDiff(partsCreator, originalConfig, defaultParts);
  }

  /**
   * Returns the parts that were automatically applied after selecting a new shade.
   * @param originalConfig The original configuration
   * @param partsCreator A parts creator
   * @param shade The new shade
   * @param useApproximativeMatching true to auto-apply everywhere, false to not auto-apply,
   *                                 null to use the zone's default.
   * @return The list of all auto-applied parts for the shade
   */
  public static List<BasePart<?>>
      defaultPartsOnShadeLoad( // NOSONAR
          Configuration originalConfig,
          final PartsCreator partsCreator,
          Shade shade,
          Boolean useApproximativeMatching) {
    final List<Shade> result = new ArrayList<>();

    final Configuration copy = originalConfig.copy();
    final Shade shadeExisting =
        originalConfig
            .shadeOnParentAndZone(
                shade.relationship().location().parentId, shade.relationship().compatibility().targetId)
            .orNull();
    if (shadeExisting != null) {
      // The new shade takes over the runtime info of the shade it replaces at the same parent and
      // zone.
      shade.copyRuntimeInfo(shadeExisting);
    }

    result.add(shade);

    result.addAll(
        ShadeOperations.shadesToAutoApplyFor(
            partsCreator, originalConfig, copy, shade, useApproximativeMatching));
    // Runs after the auto-applied shades are collected, so the loaded shade and its neighbours are
    // all filled in one call.
    partsCreator.fillShadesData(originalConfig.requireCatalog(), result);

    return computeDiff(partsCreator, originalConfig, new ArrayList<>(result));
  }

  /**
   * Returns the shades appearing on the given list of accessories.
   * @param originalConfig The original config (not altered)
   * @param partsCreator A parts creator
   * @param modifiables The accessories
   * @return The list of default shades
   */
  public static List<Shade> defaultShadesOfAccessories(
      Configuration originalConfig, PartsCreator partsCreator, List<Accessory> modifiables) {
    final List<AccessoryReplacement> modifiables2 = new ArrayList<>();
    for (final Accessory modifiable : modifiables) {
      modifiables2.add(new AccessoryReplacement(modifiable, null, false));
    }

    final DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables2;
    config.includeShades = true;

    final List<Shade> shades = new ArrayList<>();
    // includeAccessories is false here, so every result is a Shade and the cast holds.
    for (final BasePart<?> default1 : defaultPartsInternal(config)) {
      shades.add((Shade) default1);
    }

    return computeDiff(partsCreator, originalConfig, shades);
  }

  public static List<BasePart<?>> missingAccessories(
      Configuration originalConfig, PartsCreator partsCreator) {
    return computeDiff(
        partsCreator, originalConfig, missingAccessoriesNoDiff(originalConfig, partsCreator));
  }

  /**
   * Calculates the list of default accessories for the given configuration.
   */
  public static List<BasePart<?>> missingAccessoriesNoDiff(
      Configuration originalConfig, PartsCreator partsCreator) {
    final List<AccessoryReplacement> modifiables = new ArrayList<>();
    if (originalConfig.structure() != null) {
      modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false));
    } else {
      return new ArrayList<>();
    }

    for (final Accessory acc : originalConfig.accessories().values()) {
      modifiables.add(new AccessoryReplacement(acc, null, false));
    }

    final DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    config.includeAccessories = true;

    // Returns without computeDiff so callers can merge the results before a single diff.
    return defaultPartsInternal(config);
  }

  /**
   * Calculates the list of default shades (for each zone) for the given configuration.
   * @param originalConfig the original config
   * @param partsCreator a parts creator which can create the parts
   * @return a list of shades with runtime position info
   */
  public static List<BasePart<?>> missingShades(Configuration originalConfig, PartsCreator partsCreator) {
    return computeDiff(
        partsCreator, originalConfig, missingShadesNoDiff(originalConfig, partsCreator));
  }

  public static List<BasePart<?>> missingShadesNoDiff(
      Configuration originalConfig, PartsCreator partsCreator) {
    final List<AccessoryReplacement> modifiables = new ArrayList<>();
    if (originalConfig.structure() != null) {
      modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false));
    } else {
      return new ArrayList<>();
    }

    for (final Accessory acc : originalConfig.accessories().values()) {
      modifiables.add(new AccessoryReplacement(acc, null, false));
    }

    final DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    config.includeShades = true;

    // Also skips computeDiff, for the same reason as missingAccessoriesNoDiff.
    return defaultPartsInternal(config);
  }

  public static List<BasePart<?>> partsToLoadForRawData( // NOSONAR
      Configuration originalConfig, PartsCreator partsCreator, List<RawLocationPart> rawData) {
    final List<BasePart<?>> modifiablesToLoad = new ArrayList<>();

    // 1. check for new modifiables, and store
    for (final RawLocationPart part : rawData) {
      final PartInstance instance =
          originalConfig.convert.rawLocationToPartInstance(part.type, part.location);
      final long id = part.id;

      final BasePart<?> existing;
      if (part.type == Modifiable.ModifiableType.ACCESSORIES) {
        // Lookup is by instance. A part already shown at that location with the same id is not
        // created again.
        existing = originalConfig.accessories().get(instance);
      } else {
        existing = originalConfig.shades().get(instance);
      }

      // Already loaded
      if (existing != null && existing.id() == id) {
        continue;
      }

      final Modifiable parent =
          originalConfig.modifiableForInstanceId(instance.location().parentId, false);
      final BasePart<?> part2 =
          partsCreator.createPart(
              originalConfig, PartToDisplay.fromId(part.type, instance, parent, id));
      if (part2 != null) { // Parts that cannot be created are skipped
        modifiablesToLoad.add(part2);
      }
    }

    // 1b. Check for missing accessories
    modifiablesToLoad.addAll(missingAccessoriesNoDiff(originalConfig, partsCreator));
    // 1c. Check for missing shades
    modifiablesToLoad.addAll(missingShadesNoDiff(originalConfig, partsCreator));

    // A single diff covers both the raw parts and the missing parts, so each is registered once.
    return computeDiff(partsCreator, originalConfig, modifiablesToLoad);
  }

  public static void sortAccessories(List<Accessory> list) {
    Collections.sort(list, new Accessory.Comparator());
  }

  /**
   * Mutable parameter bag. Every flag defaults to false, so each caller turns on only what it
   * needs.
   */
  public static class DefaultPartsConfig {
    public Configuration originalConfig;
    public Configuration workingCopy;
    public PartsCreator partsCreator;
    public List<AccessoryReplacement> modifiables;
    public boolean recreateHierarchy;
    public boolean useApproximativeMatching;
    public boolean overwriteExistingAccessories;
    public boolean overwriteExistingShades;
    public boolean includeAccessories;
    public boolean includeShades;
    public boolean addMissingAutoApplies;

    /**
     * A shallow copy: the configurations, creator and modifiables list are shared with the source.
     */
    public DefaultPartsConfig copy() {
      final DefaultPartsConfig result = new DefaultPartsConfig();
      result.originalConfig = originalConfig;
      result.workingCopy = workingCopy;
      result.partsCreator = partsCreator;
      result.modifiables = modifiables;
      result.recreateHierarchy = recreateHierarchy;
      result.useApproximativeMatching = useApproximativeMatching;
      result.overwriteExistingAccessories = overwriteExistingAccessories;
      result.overwriteExistingShades = overwriteExistingShades;
      result.includeAccessories = includeAccessories;
      result.includeShades = includeShades;
      result.addMissingAutoApplies = addMissingAutoApplies;

      return result;
    }
  }
}

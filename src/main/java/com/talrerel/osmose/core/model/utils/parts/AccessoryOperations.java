/*
 * Works out which accessories to add, copy, remove or generate when a furniture configuration
 * changes, comparing an original configuration with a working copy. linkedPartInstances and
 * linkedPartInstance find the locations an accessory spreads to, and accessoriesToAutoApplyFor and
 * accessoriesToRemoveFor turn those locations into additions or removals.
 * defaultAccessoriesInternal rebuilds accessories level by level. For each parent it first tries
 * to carry over the old child from the same location, then from a shared config target, then by
 * approximate match, and fills what remains from the theme. Results collect in caller-owned
 * AccessoryReplacement lists that helpers append to, and fillAndApplyAccessories completes them
 * and stores them in the working copy.
 */
package com.talrerel.osmose.core.model.utils.parts;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.BaseThemeInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;

import app.function.BiFunction;
import app.function.Function2;
import app.function.ResultAction;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AccessoryOperations {

  /**
   * Returns one replacement for each linked instance where the working copy accepts a copy of the
   * accessory. Because all linked locations is false, only auto-apply-everywhere locations are
   * used. The accessory itself is stored in the working copy before anything else, so it stays
   * stored even when the method returns early with an empty list.
   */
  public static List<AccessoryReplacement> accessoriesToAutoApplyFor(
      PartsCreator partsCreator,
      Configuration originalConfig,
      Configuration workingCopy,
      Accessory accessory,
      List<Long> excludedTargetIds,
      Boolean useApproximativeMatching) {
    workingCopy.storeDisplayedPart(accessory);
    List<PartInstance> instances =
        AccessoryOperations.linkedPartInstances(
            originalConfig, accessory, excludedTargetIds, false, useApproximativeMatching);
    List<AccessoryReplacement> results = new ArrayList<>();

    // Without a parent modifiable no PartToDisplay can be built, so nothing is returned even if
    // instances were found.
    Modifiable parentModifiable = accessory.parentModifiable().orNull();
    if (parentModifiable == null) {
      return results;
    }

    for (PartInstance instance : instances) {
      PartToDisplay partToDisplay =
          PartToDisplay.fromId(
              Modifiable.ModifiableType.ACCESSORIES,
              instance,
              parentModifiable,
              accessory.id());
      // Availability is checked against the working copy before any new copy is stored, so one
      // copy does not affect the check of the next.
      if (partsCreator.isPartAvailable(workingCopy, partToDisplay)) {
        Accessory newAccessory = accessory.copy(instance);
        // The accessory already at the same parent and target, if any, is recorded as the replaced
        // one. It is null for an empty location.
        Accessory replacedAccessory =
            workingCopy
                .accessoryOnParentAndLocation(
                    instance.location().parentId, instance.compatibility().targetId)
                .orNull();
        results.add(new AccessoryReplacement(newAccessory, replacedAccessory, false));
      }
    }
   
    // New copies are stored only after every instance has been checked.
    for (AccessoryReplacement replacement : results) {
      workingCopy.storeDisplayedPart((Accessory) replacement.newModifiable);
    }

    return results;
  }

  /**
   * Compute the complete linked accessory instances for the given accessory and excluded targets.
   * Compute the accessories currently installed using the linked part instances computed just
   * above.
   *
   * @param originalConfig the configuration in which the linked accessories are searched.
   * @param accessory accessory for which we will find the linked accessory that need to be linked.
   * @param excludedTargetIds linked accessories with those contact targets won't be included.
   * @param accessoryFinder optional accessory finder.
   * @return List of accessories needing to be removed.
   */
  public static List<Accessory> accessoriesToRemoveFor(
      Configuration originalConfig,
      Accessory accessory,
      List<Long> excludedTargetIds,
      BiFunction<Configuration, PartInstance, Accessory> accessoryFinder) {
    // Unlike auto-apply, removal considers every compatible linked location. Matching precision
    // follows the global ModelConfiguration flag.
    List<PartInstance> instances =
        AccessoryOperations.linkedPartInstances(
            originalConfig,
            accessory,
            excludedTargetIds,
            true,
            ModelConfiguration.enableApproximativeAccessoryMatching);
    List<Accessory> result = new ArrayList<>();
    for (PartInstance instance : instances) {
      Accessory linkedAccessory;
      // A supplied finder replaces the lookup by instance id. Instances for which no accessory is
      // found are skipped, so the result may be shorter than the instance list.
      if (accessoryFinder != null) {
        linkedAccessory = accessoryFinder.apply(originalConfig, instance);
      } else {
        linkedAccessory = originalConfig.accessoryForInstanceId(instance.id()).orNull();
      }
      if (linkedAccessory != null) {
        result.add(linkedAccessory);
      }
    }
    return result;
  }

  /**
   * Add accessory replacement to output.
   *
   * @param output Where to add the replacement.
   * @param workingCopy Where the accessory will be.
   * @param modifiable Modifiable where we will install the accessory.
   * @param accessory Accessory definition used to create a new one.
   * @param preferredLocation Location where the new copy should be located.
   * @return the added accessory.
   */
  public static Accessory addAccessoryReplacement(
      List<AccessoryReplacement> output,
      Configuration workingCopy,
      Modifiable modifiable,
      Accessory accessory,
      AssemblyLocation preferredLocation) {
    // The copy is placed at preferredLocation on modifiable. The source accessory is recorded as
    // the replaced one, with the copy-from-old-hierarchy flag set.
    PartInstance instance = PartInstance.from(workingCopy, modifiable, preferredLocation);
    Accessory newAccessory = accessory.copy(instance);
    output.add(new AccessoryReplacement(newAccessory, accessory, true));
    return newAccessory;
  }

  /**
   * Runs the clean-up twice, first over entries copied from the old hierarchy and then over the
   * others. Entries dropped in the first pass are no longer present for the second.
   */
  public static void cleanDefaultAccessoriesOutput(
      PartsUtils.DefaultPartsConfig config, List<AccessoryReplacement> output) {
    cleanDefaultAccessoriesOutputPass(config, output, replacement -> replacement.isCopyFromOldHierarchy);
    cleanDefaultAccessoriesOutputPass(config, output, replacement -> !replacement.isCopyFromOldHierarchy);
  }

  /**
   * For each entry the predicate accepts, finds the accessories in the working copy at that
   * entry's linked locations. It then drops from output every entry whose idAsParent equals one of
   * those instance ids. An accessory sharing the entry's own id is not marked, and nothing is
   * marked when the entry's accessory has no parent modifiable. Removal happens after the scan, so
   * output is not changed while it is iterated.
   */
  public static void cleanDefaultAccessoriesOutputPass(
      PartsUtils.DefaultPartsConfig config,
      List<AccessoryReplacement> output,
      Function2<AccessoryReplacement, Boolean> perform) {

    List<Long> parentsToBeRemoved = new ArrayList<>();
    List<AccessoryReplacement> accessoriesToAdd = new ArrayList<>();
    for (AccessoryReplacement resultsAndChildren : output) {
      if (!perform.apply(resultsAndChildren)) {
        continue;
      }
      Modifiable parentModifiable = resultsAndChildren.newModifiable;
      // Every entry that passes the predicate must hold an Accessory, or this cast fails.
      final Accessory parentAccessory = (Accessory) parentModifiable;
      final AssemblyLocation parentLocation = parentModifiable.parentLocation().orNull();

      // No exclusions are given and all linked locations are used, so every possible link of the
      // entry is checked.
      for (PartInstance tmpInstance :
          AccessoryOperations.linkedPartInstances(
              config.workingCopy,
              parentAccessory,
              new ArrayList<>(),
              true,
              ModelConfiguration.enableApproximativeAccessoryMatching)) {
        Accessory tmpAccessory =
            config.workingCopy.accessoryForInstanceId(tmpInstance.id()).orNull();
        // This is our parent P1, do not delete it.
        if (tmpAccessory != null && tmpAccessory.id() == parentAccessory.id()) {
          continue;
        }

        final Modifiable parentOfParent = parentAccessory.parentModifiable().orNull();
        // Accessories directly on the furniture are kept.
        if (parentOfParent != null && tmpAccessory != null) {
          parentsToBeRemoved.add(tmpInstance.id());
        }
      }
    }

    if (!parentsToBeRemoved.isEmpty()) {
      // Entries are removed in place through the iterator, so the caller's list itself shrinks.
      Iterator<AccessoryReplacement> iterator = output.iterator();
      while (iterator.hasNext()) {
        if (parentsToBeRemoved.contains(iterator.next().newModifiable.idAsParent())) {
          iterator.remove();
        }
      }
    }
    output.addAll(accessoriesToAdd);
  }

  /**
   * Add default accessories on the current configuration, then recurse on the accessories
   * created.
   *
   * @param config Config holding required informations to build the default accessories list.
   * @return the accessory replacements created.
   */
  public static List<AccessoryReplacement> defaultAccessoriesInternal(
      final PartsUtils.DefaultPartsConfig config,
      final Map<Long, Accessory> accessoriesCache,
      boolean isInternalCall) {
    final List<AccessoryReplacement> currentPasses = new ArrayList<>();
    if (!config.workingCopy.furniture().accessoryConfig().isConfigurable) {
      return currentPasses;
    }

    if (!isInternalCall) {
      currentPasses.addAll(FloorLayout.generateFloorLayout(config));
      if (!currentPasses.isEmpty()) {
        return currentPasses;
      }
    }

    for (AccessoryReplacement resultAndChildren : config.modifiables) {
      Modifiable parent = resultAndChildren.newModifiable;
      Accessory originalAccessory = resultAndChildren.oldAccessory;

      // Copied so that removing occupied or already filled locations leaves the parent's own
      // target collection untouched.
      List<AssemblyLocation> availableLocations =
          new ArrayList<>(parent.allTargets(Modifiable.ModifiableType.ACCESSORIES));
      BaseThemeInstance.ThemeItem themeItem = null;

      // Skip locations that already hold an accessory:
      if (!config.overwriteExistingAccessories) {
        // When overwriting is allowed this loop is skipped, so occupied locations are kept and get
        // new accessories as well.
        for (Iterator<AssemblyLocation> iterator = availableLocations.iterator();
            iterator.hasNext(); ) {
          if (config
              .workingCopy
              .accessoryOnParentAndLocation(parent.idAsParent(), iterator.next().id())
              .isPresent()) {
            iterator.remove();
          }
        }
      }

      // Hierarchy recreation needs the old accessory this parent replaced, so entries carrying
      // null skip straight to theme creation. For each target the same location is tried first,
      // and the shared config target only if that fails. A filled target leaves the list.
      if (config.recreateHierarchy && originalAccessory != null) {
        for (Iterator<AssemblyLocation> iterator = availableLocations.iterator();
            iterator.hasNext(); ) {
          AssemblyLocation targetLocation = iterator.next();
          // Same Location:
          boolean kickedOut =
              replacementFromSameLocation(
                  currentPasses,
                  config.originalConfig,
                  config.workingCopy,
                  parent,
                  originalAccessory,
                  targetLocation);

          // Same config choice target.
          if (!kickedOut) {
            kickedOut =
                replacementFromSameConfigTargetLocation(
                    config.partsCreator,
                    currentPasses,
                    config.originalConfig,
                    config.workingCopy,
                    parent,
                    originalAccessory,
                    targetLocation);
          }

          // If any, remove from available list.
          if (kickedOut) {
            iterator.remove();
          }
        }

        // replacementsForApproximativeMatches removes each location it fills from
        // availableLocations, so those locations get no theme accessory below.
        if (config.useApproximativeMatching) {
          // Match the remaining locations approximately.
          replacementsForApproximativeMatches(
              config.partsCreator,
              currentPasses,
              config.originalConfig,
              config.workingCopy,
              parent,
              originalAccessory,
              availableLocations);
        }
      }

      // Create available accessories:
      for (AssemblyLocation location : availableLocations) {
        // The theme item for this target and parent decides what is created. Targets without one
        // stay empty.
        themeItem =
            config.workingCopy.assemblyThemeInstance()
                .itemOnTarget(location, resultAndChildren.newModifiable.idAsParent())
                .orNull();
        if (themeItem == null) {
          continue;
        }

        // With parametric information and an incremental anchor, one accessory is made per target
        // suffix of the original configuration, so three suffixes give three instances on the same
        // location. Otherwise a single instance without a suffix is made.
        List<Optional> locationsSuffixes = new ArrayList<>();
        if (config.originalConfig.hasParametricInformation()
            && themeItem.hasIncrementalAnchorId()) {
          for (String suffix : config.originalConfig.parametricInformation().suffixesForTargets()) {
            locationsSuffixes.add(Optional.of(suffix));
          }
        } else {
          locationsSuffixes.add(Optional.absent());
        }

        for (Optional configChoiceSuffix : locationsSuffixes) {
          PartInstance tmpInstance =
              PartInstance.from(config.workingCopy, parent, location, configChoiceSuffix);
          PartToDisplay tmpAccessory =
              PartToDisplay.fromId(
                  Modifiable.ModifiableType.ACCESSORIES,
                  tmpInstance,
                  parent,
                  themeItem.id());
          final Accessory newEntry =
              (Accessory) PartsUtils.createAccessoryWithCache(
                  config.partsCreator, config.workingCopy, tmpAccessory, accessoriesCache);
          // A null from the cache-backed creator means no part was made, and the location is left
          // empty.
          if (newEntry != null) {
            accessoriesCache.put(newEntry.id(), newEntry);
            currentPasses.add(new AccessoryReplacement(newEntry, null, false));
          }
        }
      }
    }
    // New entries are filled and stored before the recursion. The copied config's modifiables is
    // set to this list so the next level places accessories on them, and the recursion ends at the
    // first level that creates nothing. The recursive call builds its own list, so appending its
    // result here happens only after it has finished iterating this one.
    if (!currentPasses.isEmpty()) {
      // Fill and apply the new accessories config
      fillAndApplyAccessories(config.partsCreator, config.workingCopy, currentPasses);

      // Recurse on the accessories created:
      PartsUtils.DefaultPartsConfig substituteConfig = config.copy();
      substituteConfig.modifiables = currentPasses;
      currentPasses.addAll(defaultAccessoriesInternal(substituteConfig, accessoriesCache, true));

      // Clean-up runs once, at the top level, over the entries of all levels together.
      if (!isInternalCall) {
        // handle multiple children per parent
        AccessoryOperations.cleanDefaultAccessoriesOutput(config, currentPasses);
      }
    }

    // Reached at the top level only when the first attempt produced nothing. It is repeated on the
    // working copy as changed above.
    if (!isInternalCall) {
      currentPasses.addAll(FloorLayout.generateFloorLayout(config));
    }

    return currentPasses;
  }

  /**
   * Every newModifiable in the list must be an Accessory. Construction data is filled for the
   * whole batch in one call before any instance state is applied or any accessory is stored in the
   * working copy.
   */
  public static void fillAndApplyAccessories(
      PartsCreator partsCreator,
      Configuration workingCopy,
      List<AccessoryReplacement> currentPasses) {
    List<Accessory> newAccessories = new ArrayList<>();
    // Fill with default values
    for (AccessoryReplacement accessory : currentPasses) {
      newAccessories.add((Accessory) accessory.newModifiable);
    }
    partsCreator.fillConstructionData(workingCopy.requireCatalog(), newAccessories);

    // Apply the instance state to accessories.
    for (Accessory fill : newAccessories) {
      // The working copy's instance state for this accessory's idAsParent is applied to its shade
      // opacity and rotation styles.
      PartsUtils.applyInstanceState(
              workingCopy.instanceState(fill.idAsParent()),
              fill.shadeOpacityStyle(),
              fill.shadeRotationStyle());
      workingCopy.storeDisplayedPart(fill);
    }
  }

  /**
   * Returns instances on one modifiable for the accessory's linked locations: best compatible
   * candidates that auto-apply everywhere, plus all compatible candidates when
   * addAllLinkedLocations is true. When the accessory sits on this modifiable itself, its base
   * location and the excluded targets are left out. A null baseLocation throws
   * NullPointerException. Duplicate locations collapse in the set, so instance order follows
   * HashSet iteration and is not fixed.
   */
  public static List<PartInstance> linkedPartInstance(
      Accessory accessory,
      AssemblyLocation baseLocation,
      Modifiable modifiable,
      List<Long> excludedTargetIds,
      Boolean addAllLinkedLocations,
      Boolean useApproximativeMatching) {
    // Only when the accessory's parent id equals this modifiable's are the base location and
    // exclusions removed. Excluded targets therefore affect only the modifiable the accessory is
    // on.
    boolean isOnChild = accessory.relationship().location().parentId == modifiable.idAsParent();
    Collection<AssemblyLocation> possibleLocations =
        modifiable.overridableTargets(Modifiable.ModifiableType.ACCESSORIES);
    if (isOnChild) {
      // The base location itself is not taken into account.
      possibleLocations.remove(baseLocation);
      // Also don't apply if to an excluded target.
      if (!excludedTargetIds.isEmpty()) {
        Iterator<AssemblyLocation> it = possibleLocations.iterator();
        while (it.hasNext()) {
          if (excludedTargetIds.contains(it.next().id())) {
            it.remove();
          }
        }
      }
    }
    Set<AssemblyLocation> locationsToApply = new HashSet<>();
    if (baseLocation == null) {
      throw new NullPointerException();
    }
    Collection<AssemblyLocation> compatibleLocations =
        accessory.bestCompatibleLocations(
            possibleLocations, Optional.of(baseLocation), useApproximativeMatching);
    // Additional locations automatically used:
    for (AssemblyLocation location : compatibleLocations) {
      if (location.autoApplyEverywhere()) {
        locationsToApply.add(location);
      }
    }
    // Add all compatible location as per settings.
    if (addAllLinkedLocations) {
      locationsToApply.addAll(accessory.allCompatibleLocations(possibleLocations));
    }
    List<PartInstance> result = new ArrayList<>();
    for (AssemblyLocation location : locationsToApply) {
      // Instances are built against the accessory's own configuration, not the one passed to
      // linkedPartInstances.
      result.add(PartInstance.from(accessory.configuration(), modifiable, location));
    }
    return result;
  }

  /**
   * Collects linked instances on the furniture structure and on every accessory of config. Returns
   * an empty list unless the accessory's parent target exists and auto-applies everywhere.
   */
  public static List<PartInstance> linkedPartInstances(
      Configuration config,
      Accessory accessory,
      List<Long> excludedTargetIds,
      Boolean addAllLinkedLocations,
      Boolean useApproximativeMatching) {
    List<PartInstance> instances = new ArrayList<>();
    AssemblyLocation baseLocation = accessory.<AssemblyLocation>parentTarget().orNull();
    if (baseLocation != null && baseLocation.autoApplyEverywhere()) {
      // Linked accessories for furniture:
      instances.addAll(
          linkedPartInstance(
              accessory,
              baseLocation,
              config.structure(),
              excludedTargetIds,
              addAllLinkedLocations,
              useApproximativeMatching));
      // Linked accessories on each accessory of the configuration:
      for (Accessory accessoryOfAccessory : config.accessories().values()) {
        instances.addAll(
            linkedPartInstance(
                accessory,
                baseLocation,
                accessoryOfAccessory,
                excludedTargetIds,
                addAllLinkedLocations,
                useApproximativeMatching));
      }
    }
    return instances;
  }

  /**
   * Tries to carry an old child of originalAccessory onto targetLocation when their locations
   * share a config target id. Take target ids {"left", "right"} and a child's location ids
   * {"right"}: containsAny matches them. For a matching child, the original part is used if
   * available, else the first config choice that createPart builds. Returns true as soon as one
   * replacement is added, and false when none fits or the target has no config targets.
   */
  public static boolean replacementFromSameConfigTargetLocation(
      PartsCreator partsCreator,
      List<AccessoryReplacement> results,
      Configuration originalConfig,
      Configuration workingCopy,
      Modifiable resultAndChildren,
      Accessory originalAccessory,
      AssemblyLocation targetLocation) {
    Set<String> targetConfigIds = null;
    Accessory resultAccessory = null;
    // Only a FurniturePart parent is passed to configTargets as an Accessory; any other parent
    // passes null.
    if (resultAndChildren instanceof FurniturePart) {
      resultAccessory = (Accessory) resultAndChildren;
    }
    targetConfigIds =
        targetLocation.configTargets(workingCopy, resultAccessory);
    // No config target.
    if (targetConfigIds == null) {
      return false;
    }
    // Iterate through the original configuration to get its accessories:
    for (Accessory accessory :
        originalConfig.accessoriesOnParent(originalAccessory.idAsParent())) {
      AssemblyLocation optionalLocation = accessory.parentLocation().orNull();
      if (optionalLocation == null) {
        continue;
      }
      final AssemblyLocation originalLocation = optionalLocation;
      if (CommonUtils.containsAny(
          targetConfigIds,
          originalLocation.configTargets(originalConfig, originalAccessory))) {
        PartInstance tmpInstance =
            PartInstance.from(workingCopy, resultAndChildren, targetLocation);
        // Original part:
        PartToDisplay originalPartToDisplay =
            PartToDisplay.fromId(
                Modifiable.ModifiableType.ACCESSORIES,
                tmpInstance,
                resultAndChildren,
                accessory.id());
        if (partsCreator.isPartAvailable(workingCopy, originalPartToDisplay)) {
          addAccessoryReplacement(
              results, workingCopy, resultAndChildren, accessory, targetLocation);
          return true;
        }
        // Config choice replacement part:
        if (accessory.configChoices != null) {
          for (String configChoiceSuffix : accessory.configChoices) {
            PartToDisplay newPartToDisplay =
                PartToDisplay.fromConfigChoice(
                    Modifiable.ModifiableType.ACCESSORIES,
                    tmpInstance,
                    resultAndChildren,
                    configChoiceSuffix);
            final Accessory replacement =
                (Accessory) partsCreator.createPart(workingCopy, newPartToDisplay);
            if (replacement != null) {
              // Config-choice parts are created directly without an isPartAvailable check, and the
              // old child is recorded as replaced.
              results.add(new AccessoryReplacement(replacement, accessory, true));
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Copies the original accessory's child at the same location id onto the new parent, without an
   * availability check, and returns whether such a child existed.
   */
  public static boolean replacementFromSameLocation(
      List<AccessoryReplacement> results,
      Configuration originalConfig,
      Configuration workingCopy,
      Modifiable resultAndChildren,
      Accessory originalAccessory,
      AssemblyLocation targetLocation) {
    Accessory replacementAccessory =
        originalConfig
            .accessoryOnParentAndLocation(originalAccessory.idAsParent(), targetLocation.id())
            .orNull();
    if (replacementAccessory != null) {
      addAccessoryReplacement(
          results, workingCopy, resultAndChildren, replacementAccessory, targetLocation);
      return true;
    }
    return false;
  }

  /**
   * Places the original parent's children not yet used in results onto the remaining empty
   * locations by approximate compatibility. Children are matched by id against the BasePart
   * entries already in results. Every location a child is placed on is removed from
   * emptyLocations, the caller's list, so later children and the caller see only what is left.
   */
  public static void replacementsForApproximativeMatches(
      PartsCreator partsCreator,
      final List<AccessoryReplacement> results,
      Configuration originalConfig,
      Configuration workingCopy,
      final Modifiable newAccessoryParent,
      final Accessory accessoryParent,
      List<AssemblyLocation> emptyLocations) {
    if (emptyLocations.isEmpty()) {
      return;
    }

    // Prerequisite:
    final Map<Long, Accessory> availableChildrenAccessories = new HashMap<>();
    for (Accessory childAccessory :
        originalConfig.accessoriesOnParent(accessoryParent.idAsParent())) {
      availableChildrenAccessories.put(childAccessory.id(), childAccessory);
    }
    for (AccessoryReplacement posAlreadyUsed : results) {
      Modifiable accessory = posAlreadyUsed.newModifiable;
      if (!(accessory instanceof BasePart)) {
        continue;
      }
      availableChildrenAccessories.remove(((BasePart) accessory).id());
    }

    if (availableChildrenAccessories.isEmpty()) {
      return;
    }

    // Main logic:
    for (Accessory accessory : availableChildrenAccessories.values()) {
      // Each child starts from the locations still empty at that moment.
      List<AssemblyLocation> availableLocations = new ArrayList<>(emptyLocations);
      // Best compatible location among the ones still available:
      ResultAction<AssemblyLocation> action =
          () ->
              accessory.bestCompatibleLocation(
                  availableLocations, accessory.parentLocation(), true);

      // The loop continues after a placement until no compatible location remains, so one child
      // may be copied to several targets. Every returned location is removed from the child's list
      // whether used or not, which moves the search forward.
      for (AssemblyLocation newTarget = action.call();
          newTarget != null;
          newTarget = action.call()) {
        PartInstance newAvailableLocation =
            PartInstance.from(workingCopy, newAccessoryParent, newTarget);
        if (partsCreator.isPartAvailable(
            workingCopy,
            PartToDisplay.fromId(
                Modifiable.ModifiableType.ACCESSORIES,
                newAvailableLocation,
                newAccessoryParent,
                accessory.id()))) {
          addAccessoryReplacement(
              results, workingCopy, newAccessoryParent, accessory, newTarget);
          emptyLocations.remove(newTarget);
        }
        availableLocations.remove(newTarget);
      }
    }
  }
}

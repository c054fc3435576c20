package com.talrerel.osmose.core.model.utils.parts;

import app.util.CommonUtils;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.BaseThemeInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Computes default, replacement and auto-applied shades. Results are stored into the working
 * configuration as they are returned.
 */
public final class ShadeOperations {

  public static void addShade(
      List<Shade> result, Configuration configuration, Modifiable parent, Shade shade, Zone zone) {
    result.add(shade.copy(PartInstance.from(configuration, parent, zone)));
  }

  /**
   * Computes the default shades for the shade zones of the given modifiables. Zones that already
   * have a shade are skipped unless existing shades are overwritten. When the hierarchy is
   * recreated, the shades of the replaced accessory are reused where possible; the remaining zones
   * get the item of the theme, if any.
   */
  public static List<Shade> defaultShadesInternal(PartsUtils.DefaultPartsConfig config) {
    // Returns early before any shades are stored, so the working copy is left unchanged.
    if (!config.workingCopy.furniture().shadeConfig().isConfigurable) {
      return new ArrayList<>(); // Shades are not configurable
    }

    // Keyed by shade id, so the same theme shade on several zones is found again here instead of
    // being created again.
    final Map<Long, Shade> shadeWithExtraInfoCache = new HashMap<>();
    final List<Shade> result = new ArrayList<>();
    for (AccessoryReplacement replacement : config.modifiables) {
      final Modifiable parent = replacement.newModifiable;
      final Accessory previous = replacement.oldAccessory;
      // get all the shade targets of the modifiable
      final List<Zone> possibleTargets = new ArrayList<>(parent.allTargets(Modifiable.ModifiableType.SHADES));

      // remove existing shades if necessary
      if (!config.overwriteExistingShades) {
        final Iterator<Zone> it = possibleTargets.iterator(); // so we can remove them
        while (it.hasNext()) {
          final Zone target = it.next();
          // Occupancy is checked on the working copy, so shades stored by earlier steps also count
          // as occupying a zone.
          if (config.workingCopy.shadeOnParentAndZone(parent.idAsParent(), target.id()).isPresent()) {
            it.remove();
          }
        }
      }

      // Each zone first tries the shade in the same zone of the previous accessory, and then a
      // shade whose config targets match.
      if (config.recreateHierarchy) {
        if (previous != null) {
          final Iterator<Zone> it = possibleTargets.iterator(); // so we can remove them
          while (it.hasNext()) {
            final Zone target = it.next();
            boolean replacement1 =
                replacementFromSameZone(
                    result,
                    config.originalConfig,
                    config.workingCopy,
                    parent,
                    previous,
                    target);
            if (!replacement1) {
              replacement1 =
                  replacementFromSameConfigTargetZone(
                      config.partsCreator,
                      result,
                      config.originalConfig,
                      config.workingCopy,
                      parent,
                      previous,
                      target);
            }
            if (replacement1) {
              // Zones that were served by a replacement are not also given a theme default.
              it.remove();
            }
          }
        }
      }

      // For each non-matching shade;
      // see if we have an item in our theme that should be applied.
      for (final Zone target : possibleTargets) {
        final BaseThemeInstance.ThemeItem defaultShade =
            config.workingCopy
                .themeInstance()
                .itemOnTarget(target, replacement.newModifiable.idAsParent())
                .orNull();

        if (defaultShade != null) {
          final PartInstance shadeInstance =
              PartInstance.from(config.workingCopy, parent, target);
          final BasePart<?> basePart =
              PartsUtils.createShadeWithCache(
                  config.partsCreator,
                  config.workingCopy,
                  PartToDisplay.fromId(
                      Modifiable.ModifiableType.SHADES, shadeInstance, parent, defaultShade.id()),
                  shadeWithExtraInfoCache);
          if (basePart != null) {
            // A created part overwrites any cache entry that has the same id.
            shadeWithExtraInfoCache.put(basePart.id(), (Shade) basePart);
            result.add((Shade) basePart);
          }
        }
      }
    }

    // Stored only after every modifiable is processed, so the occupancy checks above do not see
    // shades from this pass.
    for (final Shade shade : result) {
      config.workingCopy.storeDisplayedPart(shade);
    }

    return result;
  }

  public static boolean replacementFromSameConfigTargetZone(
      PartsCreator featuresAndPartsCreator,
      List<Shade> possibilities,
      Configuration originalConfig,
      Configuration workingConfig,
      final Modifiable parent,
      Accessory previous,
      Zone target) {
    final Set<String> configChoices =
        target.configTargets(
            workingConfig, parent instanceof FurniturePart ? (Accessory) parent : null);
    // A null set means the zone defines no config targets at all.
    if (configChoices == null) {
      return false; // No config targets
    }

    // Find this config target
    final List<Shade> existing = originalConfig.shadesOnParent(previous.idAsParent());
    for (final Shade shade : existing) {
      final Zone parentZone = (Zone) shade.parentTarget().orNull();
      // A shade of the previous accessory qualifies when its zone shares at least one config
      // target with the new zone.
      if (parentZone != null && CommonUtils.containsAny(configChoices, parentZone.configTargets(originalConfig, previous))) {
        // Ok, we got a match.
        final PartInstance shadeInstance =
            PartInstance.from(workingConfig, parent, target);
        // When that part is not available, the shade's configChoices are tried in order and the
        // first part that can be created is kept.
        if (featuresAndPartsCreator.isPartAvailable(
            workingConfig,
            PartToDisplay.fromId(
                Modifiable.ModifiableType.SHADES, shadeInstance, parent, shade.id()))) {
          addShade(possibilities, workingConfig, parent, shade, target);
          return true;
        } else {
          final Set<String> configTargets = shade.configChoices;
          if (configTargets != null) {
            for (final String configTarget : configTargets) {
              final BasePart<?> part =
                  featuresAndPartsCreator.createPart(
                      workingConfig,
                      PartToDisplay.fromConfigChoice(
                          Modifiable.ModifiableType.SHADES, shadeInstance, parent, configTarget));
              if (part != null) {
                possibilities.add((Shade) part);
                return true;
              }
            }
          }
        }
      }
    }

    return false; // No replacement found
  }

  /**
   * Replaces a shade based on the same target zone as the previous accessory.
   */
  public static boolean replacementFromSameZone(
      List<Shade> possibilities,
      Configuration originalConfig,
      Configuration workingConfig,
      Modifiable parent,
      Accessory previous,
      Zone target) {
    // Matched on the previous accessory with the same zone id as the new target.
    final Shade hit = originalConfig.shadeOnParentAndZone(previous.idAsParent(), target.id()).orNull();
    if (hit != null) {
      addShade(possibilities, workingConfig, parent, hit, target);
      return true;
    }

    return false;
  }

  /**
   * Computes the shades to apply on neighbours when applying shade. This means that the algorithm
   * will look for each zone of the shade that could be applied on another accessory and apply this
   * shade on the other accessory.
   * @param partsCreator An helper to create parts
   * @param originalConfig The original configuration
   * @param workingConfig The working configuration
   * @param appliedShade The reference applied shade
   * @param applyEverywhere Whether to apply on the other modifiables; null to use the zone's default
   * @return The list of neighbours shades to apply given the location of the applied shade
   */
  public static List<Shade> shadesToAutoApplyFor(PartsCreator partsCreator, Configuration originalConfig,
      Configuration workingConfig, Shade appliedShade, Boolean applyEverywhere) {
    // Stores the applied shade first, so it replaces any shade already shown in its zone.
    workingConfig.storeDisplayedPart(appliedShade); // replace it

    final List<Shade> result = new ArrayList<>();

    final Zone target = (Zone) appliedShade.parentTarget().orNull();
    if (target != null) {
      // An explicit flag overrides the zone's own auto-apply setting; null falls back to the
      // zone's setting.
      if (applyEverywhere != null ? applyEverywhere : target.autoApplyEverywhere()) {
        final long id = appliedShade.relationship().location().parentId;

        // Can be applied on neighbours with zone matching zone id
        final List<Modifiable> modifiables = workingConfig.allModifiables();
        for (final Modifiable zoneAccessory : modifiables) {
          // The applied shade's own parent is skipped. Only modifiables that have a shade target
          // with the same zone id receive a copy.
          if (id != zoneAccessory.idAsParent() && zoneAccessory.targets(Modifiable.ModifiableType.SHADES).containsKey(target.id())) {
            addShade(result, workingConfig, zoneAccessory, appliedShade, target);
          }
        }
      }
    }

    for (final Shade shade : result) {
      workingConfig.storeDisplayedPart(shade);
    }

    return result;
  }

}

/*
 * Models a target zone made of material ids with an optional rotation step. Static helpers convert
 * the ids to and from a semicolon-separated string. Another helper works out, for each zone id,
 * which part targets apply given a set of forced targets. matches checks whether a link is one of
 * the material ids. rotationIncrement reads the effective value through a Configuration, while
 * rawRotationIncrement returns the stored field.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import app.util.Pair2;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartTarget;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A target zone, matched by its material ids. */
public class Zone extends BaseTarget {
  /**
   * The same separator is used by split, which treats it as a regex, and by the joiner; a
   * semicolon has no regex meaning, so the split is literal.
   */
  public static final String MATERIAL_SEPARATOR = ";";
  public final List<String> materialIds;
  /** Step of each rotation; {@code null} or 0 when there is none. */
  public final Float rotationIncrement;

  /** Constructor. */
  public Zone(final ZoneTempData source) {
    super(source);
    materialIds = source.materialIds;
    rotationIncrement = source.rotationIncrement;
  }

  /**
   * With no forced targets, each zone maps to targets built from all its material ids. Otherwise a
   * zone is included only if one of its ids equals a forced target's targetForCompatibility(), and
   * it maps to those targets in materialIds order. Example: zone 7 with ids [a, b] and forced
   * targets keyed a and c gives 7 → [target a]. A zone with ids [d] is left out.
   */
  public static Map<Long, List<PartTarget>> filterOverridableTargets(
      final Collection<Zone> targets, final Collection<PartTarget> forcedTargets) {
    final Map<Long, List<PartTarget>> result = new HashMap<>();
    if (forcedTargets.isEmpty()) {
      for (final Zone zone : targets) {
        result.put(zone.id(), PartInstance.PartTarget.from(zone.materialIds));
      }
    } else {
      final Map<String, PartTarget> forcedTargetsMap = Maps.newHashMapWithExpectedSize(forcedTargets.size());
      for (final PartTarget forcedTarget : forcedTargets) {
        // When two forced targets share a key, the later one replaces the earlier.
        forcedTargetsMap.put(forcedTarget.targetForCompatibility(), forcedTarget);
      }
      for (final Zone zone : targets) {
        final List<PartTarget> connectedForcedTargets = Lists.newArrayListWithCapacity(zone.materialIds.size());
        for (final String zoneTarget : zone.materialIds) {
          if (forcedTargetsMap.containsKey(zoneTarget)) {
            connectedForcedTargets.add(forcedTargetsMap.get(zoneTarget));
          }
        }
        if (!connectedForcedTargets.isEmpty()) {
          result.put(zone.id(), connectedForcedTargets);
        }
      }
    }
    return result;
  }

  public static List<String> materialIdsFromString(final String str) {
    final List<String> result = new ArrayList<>();
    if (str != null && !str.isEmpty()) {
      // split drops trailing empty strings, so "a;b;" gives [a, b], while "a;;b" keeps an empty
      // middle entry.
      Collections.addAll(result, str.split(MATERIAL_SEPARATOR));
    }
    return result;
  }

  public static String materialIdsToString(final List<String> ids) {
    // A null or empty list becomes "", which materialIdsFromString turns back into an empty list.
    if (ids != null && !ids.isEmpty()) return Joiner.on(MATERIAL_SEPARATOR).join(ids);
    return "";
  }

  public List<String> materialIds() {
    return materialIds;
  }

  @Override
  public boolean matches(final List<String> links) {
    // An empty links list matches nothing and returns false.
    for (final String link : links) {
      if (matches(link)) return true;
    }
    return false;
  }

  @Override
  public boolean isZone() {
    return true;
  }

  public boolean matches(final String link) {
    return materialIds.contains(link);
  }

  @Override
  public boolean isLocation() {
    return false;
  }

  public final boolean hasRotationIncrement(
      final Configuration configuration, final Accessory parent) {
    final Float increment = rotationIncrement(configuration, parent);
    // A stored 0 counts as no increment; the zero comparison unboxes only after the null check.
    return increment != null && increment != 0;
  }

  public final Float rotationIncrement(
      final Configuration configuration, final Accessory parent) {
    // The value is looked up for this zone under the given parent, unlike rawRotationIncrement,
    // which returns the stored field. The cast needs the lookup to return a Float or null.
    return (Float) configuration.targetValueInternal(
        this, parent, BaseTargetOverride.OverrideType.ROTATION_INCREMENT);
  }

  @Override
  public SortingOrder sortingOrder(final ItemSorting itemSorting) {
    return itemSorting.zones;
  }

  public final Float rawRotationIncrement() {
    return rotationIncrement;
  }

  @Override
  public String toString() {
    return super.toString() + " " + materialIds.toString();
  }

  /** {@link Zone}'s {@linkplain TempData} implementation. */
  public static final class ZoneTempData extends TargetTempData {
    public List<String> materialIds;
    public Float rotationIncrement;
  }

  @Override
  public Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<>("zone", this.id());
  }
}

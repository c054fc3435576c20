/*
 * An immutable assembly location built from a mutable LocationTempData holder, whose shared target
 * fields go to the superclass and the rest are copied here. It reports itself as a location rather
 * than a zone, matches lists of ids by its internalId, and files under a fixed key paired with its
 * id. A static helper links locations to part targets whose compatibility target string equals the
 * location's internalId.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.util.Pair2;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssemblyLocation extends BaseTarget {
  public final Optional<String> zonesGuidance;
  public final Optional<String> locationTab;
  public final Optional<String> zonesTab;
  public final String internalId;
  public final boolean removable;
  public final boolean rotatable;
  public final boolean allowParentRotation;
  public final boolean allowShadePanel;
  public final AssemblyTags tags;

  /**
   * Fields are copied once at construction, so later reassignments on tempData do not reach this
   * object, though the tags and Optional objects themselves are shared by reference.
   */
  public AssemblyLocation(final LocationTempData tempData) {
    super(tempData);
    zonesGuidance = tempData.zonesGuidance;
    locationTab = tempData.locationTab;
    zonesTab = tempData.zonesTab;
    internalId = tempData.internalId;
    removable = tempData.removable;
    rotatable = tempData.rotatable;
    allowParentRotation = tempData.allowParentRotation;
    allowShadePanel = tempData.allowShadePanel;
    tags = tempData.tags;
  }

  /**
   * Returns a map from location id() to the part target whose targetForCompatibility() equals that
   * location's internalId. Example: targets keyed "A" and "B", locations ("A", id 5) and ("C", id
   * 6) give {5: targetA}. Locations with no matching target are left out.
   */
  public static Map<Long, PartInstance.PartTarget> filterOverridableTargets(
      final Collection<AssemblyLocation> assemblyLocations,
      final Collection<PartInstance.PartTarget> partTargets) {
    final Map<Long, PartInstance.PartTarget> result = new HashMap<>();
    /* Initialize helper structure for fast search in part targets with internal id as key */
    final Map<String, PartInstance.PartTarget> byInternalId =
        Maps.newHashMapWithExpectedSize(partTargets.size());
    for (final PartInstance.PartTarget target : partTargets) {
      // When two targets report the same compatibility string, the later one in iteration order
      // replaces the earlier.
      byInternalId.put(target.targetForCompatibility(), target);
    }
    /* Then search for assemblyLocations whose internalId is in the map */
    for (final AssemblyLocation assemblyLocation : assemblyLocations) {
      final String internalId = assemblyLocation.internalId;
      if (byInternalId.containsKey(internalId)) {
        // If two locations share an id, the later location's entry replaces the earlier one.
        result.put(assemblyLocation.id(), byInternalId.get(internalId));
      }
    }
    return result;
  }

  public final boolean allowParentRotation() {
    return allowParentRotation;
  }

  public final boolean allowShadePanel() {
    return allowShadePanel;
  }

  @Override
  public Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<String, Long>("accessorization::location", id());
  }

  public final String internalId() {
    return internalId;
  }

  @Override
  public final boolean isRemovable() {
    return removable;
  }

  public final boolean isRotatable() {
    return rotatable;
  }

  public final Optional<String> locationTab() {
    return locationTab;
  }

  @Override
  public boolean matches(final List<String> internalIds) {
    return internalIds.contains(internalId);
  }

  @Override
  public SortingOrder sortingOrder(final ItemSorting itemSorting) {
    return itemSorting.assemblyLocations;
  }

  public final AssemblyTags tags() {
    return tags;
  }

  @Override
  public String toString() {
    // Appends the internal id to the base description so two locations with equal base text can
    // still be told apart.
    return super.toString() + " Internal id : " + internalId;
  }

  public final Optional<String> zonesGuidance() {
    return zonesGuidance;
  }

  public final Optional<String> zonesTab() {
    return zonesTab;
  }

  @Override
  public boolean isZone() {
    return false;
  }

  @Override
  public boolean isLocation() {
    return true;
  }

  /**
   * Mutable holder that is filled field by field before being passed to the AssemblyLocation
   * constructor; unset Optional fields stay null.
   */
  public static final class LocationTempData extends TargetTempData {
    public Optional<String> zonesGuidance;
    public Optional<String> locationTab;
    public Optional<String> zonesTab;
    public String internalId;
    public boolean removable;
    public boolean rotatable;
    public boolean allowParentRotation;
    public boolean allowShadePanel;
    public AssemblyTags tags;
  }
}

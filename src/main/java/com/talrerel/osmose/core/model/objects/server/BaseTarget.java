package com.talrerel.osmose.core.model.objects.server;

import app.util.CommonUtils;
import app.util.Pair2;
import app.util.StringUtils;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base target.
 */
public abstract class BaseTarget
    implements Comparable<BaseTarget>, PhotoableSingle, Serializable, ItemSorting.Sortable {

  public final long id;
  public final String name;
  public final String rawConfigTarget;
  public final Set<String> rawConfigTargets;
  public final Optional<String> guidance;
  public final long position;
  public final boolean filterable;
  public final boolean autoAddOnTheme;
  public final boolean autoApplyEverywhere;
  /**
   * Whether or not this target is overridable.
   */
  public boolean overridable;
  /**
   * Catalog of the target.
   */
  public final Catalog catalog;
  /**
   * Photo.
   */
  public Optional<Photo> photo = Optional.absent();
  /**
   * File information (name/file id).
   */
  public Pair2<String, Long> fileableInfo;
  /**
   * Cached sorting order.
   */
  public SortingOrder cachedSorting;

  /**
   * Main constructor, filling internal info with it.
   *
   * @param tempData temporary container
   */
  public BaseTarget(TargetTempData tempData) {
    id = tempData.id;
    name = tempData.name;
    rawConfigTarget = tempData.configTarget;
    // The raw value is parsed once here; overrides keep their own parsed set.
    rawConfigTargets = StringUtils.parseSet(rawConfigTarget);
    guidance = tempData.guidance;
    position = tempData.position;
    overridable = tempData.overridable;
    filterable = tempData.filterable;
    autoAddOnTheme = tempData.autoAddOnTheme;
    autoApplyEverywhere = tempData.autoApplyEverywhere;
    catalog = tempData.catalog;
  }

  /**
   * Returns all the overridable targets of a certain type, filtering them according to the given array of criterias.
   *
   * @param targets  possible targets
   * @param criteras keywords
   * @param <T>      target type
   * @return a collection of targets matching the criterias
   */
  public static <T extends BaseTarget> Collection<T> overridableTargets(
      final Map<Long, T> targets, final String... criteras) {
    // Only targets flagged overridable are considered.
    return targetsInternal(targets, false, criteras);
  }
  /**
   * Resolves the sorting order for this target.
   *
   * @param targetSorting target sorting setting
   * @return sorting order
   */
  public abstract SortingOrder sortingOrder(
      ItemSorting targetSorting
  );

  public static <T extends BaseTarget> Collection<T> targets(
      final Map<Long, T> targets, final String... criteras) {
    // All targets are considered, whether overridable or not.
    return targetsInternal(targets, true, criteras);
  }
  /**
   * Determines if the target matches the given keywords.
   *
   * @param keywords keywords
   * @return true if matches, else false
   */
  public abstract boolean matches(List<String> keywords);
  /**
   * Returns the target id.
   *
   * @return target ID
   */
  public final long id() {
    return id;
  }
  /**
   * Returns whether this target is a location.
   *
   * @return true if is a location, else false
   */
  public abstract boolean isLocation();
  /**
   * Decides is an item can be automatically added to a theme (when possible and needed).
   *
   * @return whether that item should be added automatically to new themes or not
   */
  public final boolean autoAddOnTheme() {
    return autoAddOnTheme;
  }

  /**
   * Decides if this target should be looked up as a zone.
   *
   * @return true if is a zone, else false
   */
  public abstract boolean isZone();

  /**
   * Decides if this target is flagged to be automatically added to every possible client.
   *
   * @return whether that item is an automatically added to every possible item or not
   */
  public final boolean autoApplyEverywhere() {
    return autoApplyEverywhere;
  }

  /**
   * Returns whether this item can be removed from an item configuration if it has already been added.
   *
   * @return {@code true} if the item can be remove, {@code false} otherwise
   */
  public boolean isRemovable() {
    // Subclasses that allow removal must override this.
    return false;
  }

  /**
   * Accesses the configuration target. Accounts for possible override.
   *
   * @param configuration the configuration to resolve overrides contextually.
   * @param accessory     the accessory related to the target.
   * @return the final configuration target.
   */
  public final String configTarget(final Configuration configuration, final Accessory accessory) {
    return (String) configuration
        .targetValueInternal(this, accessory, BaseTargetOverride.OverrideType.CONFIG_TARGET);
  }

  /**
   * Accesses the configuration targets. Accounts for possible override.
   *
   * @param configuration the configuration to resolve overrides contextually.
   * @param accessory     the accessory related to the target.
   * @return the final configuration targets.
   */
  public final Set<String> configTargets(final Configuration configuration, final Accessory accessory) {
    // Unchecked cast: the configuration must return a Set of strings for CONFIG_TARGETS.
    return (Set<String>) configuration
        .targetValueInternal(this, accessory, BaseTargetOverride.OverrideType.CONFIG_TARGETS);
  }
  /**
   * Searches information required to load the holded file.
   *
   * @see com.talrerel.osmose.core.model.objects.server.Document
   * @return information about the file
   */
  public abstract Pair2<String, Long> getFileableInfoInternal();

  @Override
  public boolean equals(final Object o) {
    // Identity is class plus id only; name, flags and catalog are not compared, which matches
    // hashCode using id alone.
    return o != null && o.getClass().equals(getClass()) && ((BaseTarget) o).id == id;
  }

  /**
   * Returns whether or not this target should be available in the filter.
   *
   * @return whether or not this target is flagged as matching filters.
   */
  public final boolean filterable() {
    return filterable;
  }

  @Override
  public final Pair2<String, Long> getFileableInfo() {
    if (fileableInfo == null) {
      fileableInfo = getFileableInfoInternal();
    }
    return fileableInfo;
  }

  /**
   * Accesses the rank guidance. Accounts for possible override.
   *
   * @param configuration the configuration to resolve overrides contextually.
   * @param accessory     the accessory related to the target.
   * @return the final rank guidance.
   */
  public final Optional<String> guidance(
      final Configuration configuration, final Accessory accessory) {
    return Optional.fromNullable(
        (String) configuration
            .targetValueInternal(this, accessory, BaseTargetOverride.OverrideType.GUIDANCE));
  }

  @Override
  public int hashCode() {
    return CommonUtils.hashCombine(0, id);
  }

  /**
   * Accesses the target name. Accounts for possible override.
   *
   * @param configuration the configuration to resolve overrides contextually.
   * @param accessory     the accessory related to the target.
   * @return the final target name.
   */
  public final String name(final Configuration configuration, final Accessory accessory) {
    return (String) configuration
        .targetValueInternal(this, accessory, BaseTargetOverride.OverrideType.NAME);
  }
  /**
   * Returns whether this target is overridable.
   *
   * @return whether this target is overridable
   */
  public final boolean overridable() {
    return overridable;
  }

  @Override
  public Optional<Photo> photo() {
    return photo;
  }

  public final String rawConfigTarget() {
    return rawConfigTarget;
  }

  public final Set<String> rawConfigTargets() {
    return rawConfigTargets;
  }

  public final Optional<String> rawGuidance() {
    return guidance;
  }

  public final String rawName() {
    return name;
  }

  public final void setOverridable(final boolean overridable) {
    this.overridable = overridable;
  }

  @Override
  public void setPhoto(final Optional<Photo> photo) {
    this.photo = photo;
  }

  @Override
  public String sortingFamily() {
    return "";
  }

  @Override
  public String sortingName() {
    return name;
  }

  @Override
  public long sortingPosition() {
    return this.position;
  }

  @Override
  public BigDecimal sortingPrice() {
    return BigDecimal.ZERO;
  }

  @Override
  public String toString() {
    return new StringBuilder().append(name)
        .append(overridable ? " is overridable" : " not overridable")
        .append(" (").append(id).append(")").toString();
  }

  @Override
  public int compareTo(final BaseTarget o) {
    // Targets with the same id are equal. Otherwise catalog sorting decides, with id breaking
    // ties. This keeps the ordering consistent with equals.
    final int result = CommonUtils.compareNullSafe(id, o.id);
    if (result != 0) {
      final int sortingResult = ItemSorting.compare(this, o, sortingOrderInternal());
      if (sortingResult != 0) {
        return sortingResult;
      }
    }
    return result;
  }

  private SortingOrder sortingOrderInternal() {
    // A subclass returning null is not cached, so the catalog is asked again on every comparison
    // and name ascending is used each time.
    if (cachedSorting == null) {
      cachedSorting = sortingOrder(catalog.sorting());
    }
    return cachedSorting != null ? cachedSorting : SortingOrder.NAME_ASC;
  }

  /**
   * Return a target collection corresponding to the given array of criterias.
   *
   * @param targets  possible targets
   * @param evenNotOverridable whether we should consider non overridable targets or not.
   * @param criteras keywords
   * @param <T>      target type
   * @return a collection of targets matching the criterias
   */
  public static <T extends BaseTarget> Collection<T> targetsInternal(
      final Map<Long, T> targets, final boolean evenNotOverridable, final String... criteras) {
    final Collection<T> result = new ArrayList<>();
    // A call with no criteria yields an empty list here, not null.
    final List<String> keywords = Lists.newArrayList(criteras);
    for (final T target : targets.values()) {
      // With no criteria, every target that passes the overridable check is kept. Otherwise
      // matches gets the whole keyword list at once.
      if ((evenNotOverridable || target.overridable()) && (keywords.isEmpty() || target.matches(keywords))) {
        result.add(target);
      }
    }
    return result;
  }

  /**
   * Temporary data holder used to build targets.
   */
  public static class TargetTempData {
    public Optional<String> guidance;
    public boolean autoAddOnTheme;
    public boolean autoApplyEverywhere;
    public long id;
    public String name;
    public String configTarget;
    public long position;
    public boolean overridable;
    public boolean filterable;
    public Catalog catalog;
  }
}

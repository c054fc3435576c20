/*
 * Models a shade part that holds the surface covered by one unit, an optional unit and the surface
 * to fill, and from these derives how many units are needed. numberOfUnitsForSurface caches that
 * count in unitsToUse, and setSurfaceToFill clears the cache whenever the target surface changes,
 * so writing surfaceToFill directly would leave a stale count. Visibility and price values come
 * from the attached price configurations. Categories are walked up their parent chain to collect
 * every ancestor. Copies are rebuilt from ShadeTempData and then share category and price
 * configuration objects with the source.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.prices.ConfigurableType;
import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable;
import com.talrerel.osmose.core.model.interfaces.Taggable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.util.CommonUtils;
import app.util.Pair2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Shade definition. */
public class Shade extends BasePart<Shade> implements PriceConfigurable, Taggable<ServerTag> {
  /**
   * Target surface, absent until set; beyond the base part, it is the only value that
   * compareRuntimeInfo and hashCode use.
   */
  public Optional<BigDecimal> surfaceToFill = Optional.<BigDecimal>absent();
  /**
   * The only runtime value that copyRuntimeInfo carries over; it stays null until assigned.
   */
  public Float rotationOffset;
  public final Optional<BigDecimal> surface;
  public final Optional<String> unit;
  /**
   * Cache for numberOfUnitsForSurface; absent means either not yet computed or not computable.
   */
  public Optional<BigDecimal> unitsToUse = Optional.<BigDecimal>absent();
  public final List<PriceConfiguration> priceConfigurations = new ArrayList<>();
  public final Set<ShadeCategory> shadeCategories = new HashSet<>();

  // region Default

  public Shade(final ShadeTempData tempData) {
    super(tempData);
    this.surface = tempData.surface;
    this.unit = tempData.unit;
  }

  /**
   * Construction input: PartTempData plus the surface and unit that the Shade constructor copies
   * into its final fields.
   */
  public static class ShadeTempData extends PartTempData {
    public Optional<BigDecimal> surface;
    public Optional<String> unit;

    public ShadeTempData() {
      super();
    }

    @Override
    public final void initAsEmpty() {
      // Both options become absent, so a Shade built from empty data reports no unit details.
      super.initAsEmpty();
      this.surface = Optional.<BigDecimal>absent();
      this.unit = Optional.<String>absent();
    }
  }

  // endregion

  // region Functions

  private void addShadeCategoryParent(
      final Set<ShadeCategory> all, final ShadeCategory toAdd
  ) {
    // Adds the category, then recurses through each parent until one has none; the set absorbs
    // ancestors shared by several categories.
    all.add(toAdd);
    final ShadeCategory parent = toAdd.parent().orNull();
    if (parent != null) {
      addShadeCategoryParent(all, parent);
    }
  }

  public final void copyRuntimeInfo(final Shade other) {
    this.rotationOffset = other.rotationOffset;
  }

  public final Set<ShadeCategory> shadeCategories() {
    return shadeCategories;
  }

  /**
   * Example: categories {Matte}, with Matte under Paint under Walls, yield {Matte, Paint, Walls}.
   */
  public final Set<ShadeCategory> shadeCategoriesWithAllParents() {
    final Set<ShadeCategory> all = new HashSet<>();
    for (final ShadeCategory c : shadeCategories()) {
      addShadeCategoryParent(all, c);
    }

    return all;
  }

  public Optional<String> unit() {
    return unit;
  }

  // endregion

  // region Logic

  @Override
  public int compareRuntimeInfo(final BasePart other) {
    // Casts other to Shade, so any other part type throws ClassCastException; the order follows
    // CommonUtils.compareOptionals on surfaceToFill.
    return CommonUtils.compareOptionals(surfaceToFill, ((Shade) other).surfaceToFill);
  }

  @Override
  public Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<>("shade", id());
  }

  @Override
  public boolean hasPriceConfigurations() {
    return !priceConfigurations.isEmpty();
  }

  public boolean hasUnitDetails(final boolean needCalc) {
    // The division needs both the surface to fill and the unit surface; needCalc additionally
    // requires a unit.
    boolean ok = surfaceToFill.isPresent() && surface().isPresent();
    if (needCalc) {
      ok = ok && unit.isPresent();
    }

    return ok;
  }

  @Override
  public int hashCode() {
    return CommonUtils.hashCombine(super.hashCode(), surfaceToFill);
  }

  @Override
  public final boolean isUserVisible() {
    // A shade is hidden only when some IGNORE_PRICE configuration has its rule active in the
    // configuration's price configurables; with no configurations it is always visible.
    if (!hasPriceConfigurations()) {
      return true;
    } else {
      for (final PriceConfiguration conf : priceConfigurations()) {
        if (conf.variable() == Variable.IGNORE_PRICE
            && configuration().prices().configurables().isRuleActivated(this, conf)) {
          return false;
        }
      }
      return true;
    }
  }

  @Override
  public int locationHashcode() {
    return relationship().hashCode();
  }

  @Override
  public BigDecimal mainValueFor(final Variable forVariable) {
    // Both supported variables read the raw price with argument true and give null when it is
    // absent; every other variable throws.
    switch (forVariable) {
      case IGNORE_PRICE:
      case PERCENT_FURNITURE_PRICE:
        return rawPrice(true).orNull();
      default:
        throw new IllegalArgumentException("Price configuration variable not supported");
    }
  }

  @Override
  public Modifiable.ModifiableType modifiableType() {
    return Modifiable.ModifiableType.SHADES;
  }

  @Override
  public String nameWithCategories() {
    final StringBuilder sb = new StringBuilder(20);

    // Only the first category yielded by the HashSet iterator is used, so with several categories
    // the prefix depends on set order; for example, category Matte and name Blue give "Matte -
    // Blue".
    final Set<ShadeCategory> categories = shadeCategories;
    if (!categories.isEmpty()) {
      final ShadeCategory tempShadeCategory = categories.iterator().next();
      sb.append(tempShadeCategory.name());
      sb.append(" - ");
    }

    sb.append(name());

    return sb.toString();
  }

  /** Surface to fill / surface, rounded up. */
  public Optional<BigDecimal> numberOfUnitsForSurface() {
    // Example: surfaceToFill 10 and surface 3 give 10/3 rounded up at scale 0, so 4 units; the
    // result stays cached until setSurfaceToFill clears it.
    if (unitsToUse.isPresent() || !hasUnitDetails(false)) {
      // Already computed or not computable
    } else {
      // Compute value
      unitsToUse =
          Optional.of(
              surfaceToFill.get().divide(surface.get(), 0, BigDecimal.ROUND_CEILING));
    }

    return unitsToUse;
  }

  @Override
  public ModelType partType() {
    return ModelType.shade;
  }

  // region Modifiable price

  public PriceConfigurableInfo priceConfigurableInfo;

  @Override
  public PriceConfigurableInfo priceConfigurableInfo() {
    // Built once from the current id and relationship location; later changes to those do not
    // reach the cached value.
    if (priceConfigurableInfo == null) {
      priceConfigurableInfo =
          new PriceConfigurableInfo(ConfigurableType.SHADE, id(), relationship().location().parentId);
    }

    return priceConfigurableInfo;
  }

  // endregion

  // region Price configuration

  @Override
  public List<PriceConfiguration> priceConfigurations() {
    return priceConfigurations;
  }

  public void setSurfaceToFill(final Optional<BigDecimal> nS) {
    surfaceToFill = nS;
    // Resets the cached unit count so the next numberOfUnitsForSurface recomputes it.
    unitsToUse = Optional.<BigDecimal>absent();
  }

  // endregion

  @Override
  public SortingOrder sortingOrder(final ItemSorting sorting) {
    return sorting.shades;
  }

  public Optional<BigDecimal> surface() {
    return surface;
  }

  public Optional<BigDecimal> surfaceToFill() {
    return surfaceToFill;
  }

  // region Taggable

  @Override
  public long taggableId() {
    return id();
  }

  @Override
  public TaggableType taggableType() {
    return TaggableType.SHADES;
  }

  @Override
  public Collection<ServerTag> tags() {
    // Tags are not supported here; callers get UnsupportedOperationException.
    throw new UnsupportedOperationException("Shade does not needs tags to be loaded for now");
  }

  // endregion

  @Override
  public Collection<Zone> zones() {
    return Collections.emptyList();
  }

  // endregion

  // region Copy

  @Override
  public final Shade copy() {
    return copy(id(), relationship(), true);
  }

  private Shade copy(final long nId, final PartInstance nR, final boolean hasRuntimeInfo) {
    // The copy gets the same surface and unit options, the same category and price configuration
    // objects, and a surfaceToFill set through the setter, so it starts with no cached count;
    // priceConfigurableInfo is rebuilt lazily.
    final ShadeTempData shadeTempData = new Shade.ShadeTempData();
    fillTempData(shadeTempData, nR);

    shadeTempData.id = nId;

    shadeTempData.surface = surface;
    shadeTempData.unit = unit;

    final Shade copy = new Shade(shadeTempData);

    copyExtraInfoIn(copy);
    copy.shadeCategories().addAll(shadeCategories());
    copy.setSurfaceToFill(surfaceToFill);

    copy.priceConfigurations.addAll(priceConfigurations());

    // Without runtime info, the copy's rotation offset stays null.
    if (hasRuntimeInfo) {
      copy.copyRuntimeInfo(this);
    }

    return copy;
  }

  public final Shade copy(final long nId) {
    return copy(nId, relationship(), true);
  }

  public final Shade copy(final PartInstance nR) {
    return copy(id(), nR, true);
  }

  @Override
  public final Shade copyWithoutRuntimeInfo(final PartInstance nR) {
    return copy(id(), nR, false);
  }

  // endregion
}

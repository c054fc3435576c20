package com.talrerel.osmose.core.model.objects.server;

import app.util.CommonUtils;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Theme loaded from a BaseThemeTempData; equality, hash and id tie-break use only id, so two
 * instances with the same id are interchangeable in sets and maps.
 */
public abstract class BaseTheme<L extends BaseThemeLinks> implements Serializable, Comparable<BaseTheme>, PhotoableSingle, ItemSorting.Sortable {

  public abstract static class BaseThemeTempData {
    public long id;
    public String name;
    public String reference;
    public Optional<BigDecimal> price;
    public boolean isDefault;
    public long containerId;
    public long position;

    /**
     * Resets every field so a reused loader holds no values from the previous theme; id -1 marks
     * an unset theme.
     */
    public void initAsEmpty() {
      id = -1L;
      name = "";
      reference = "";
      price = Optional.absent();
      isDefault = false;
      containerId = 0;
      position = 0;
    }

  }

  public final String name, reference;
  public final boolean isDefault;
  public final long id, containerId, position;
  public final Optional<BigDecimal> price;
  /**
   * Null means "not computed yet", distinct from absent, which means computed with no family
   * found.
   */
  public Optional<String> cachedFamily;
  public Optional<Photo> photo = Optional.absent();
  public final List<L> links = new ArrayList<>();
  public Configuration linkedConfig;
  public SortingOrder cachedSorting;
  public BigDecimal displayPrice;

  /**
   * Copies only the scalar fields; links, photo and linked configuration start empty and are set
   * afterwards.
   */
  public BaseTheme(BaseThemeTempData data) {
    id = data.id;
    name = data.name;
    position = data.position;
    reference = data.reference;
    price = data.price;
    isDefault = data.isDefault;
    containerId = data.containerId;
  }

  public abstract SortingOrder sortingOrder(final ItemSorting sorting);

  /** @return The type of the part associated to this theme. */
  public abstract ModelType associatedPartType();

  /** @return Copy "shallow" this : pas de lien, pas de photo. */
  public abstract BaseTheme<L> copy();

  /** @return The id of the dressing that contains this theme. */
  public long dressingId() {
    return containerId;
  }

  @Override
  public boolean equals(final Object o) {
    // Exact class match, so two themes of different subclasses with the same id are never equal.
    return o != null && o.getClass() == getClass() && ((BaseTheme) o).id() == id();
  }

  /** @return La famille du premier lien qui en a une, mise en cache. */
  public final Optional<String> family() {
    // Computed once from the current links; addLink and addLinks reset it to null so a later call
    // sees new links.
    if (cachedFamily == null) {
      cachedFamily = Optional.absent();
      // The first link in insertion order with a family wins, even if later links carry another
      // family.
      for (final L link : links) if (link.itemFamily().isPresent()) {
        cachedFamily = link.itemFamily();
        break;
      }
    }
    return cachedFamily;
  }

  /**
   * Remplit les champs d'un objet "loader"
   *
   * @param data
   */
  public final void fillTempData(final BaseThemeTempData data) {
    data.id = id;
    data.name = name;
    data.reference = reference;
    data.price = price;
    data.isDefault = isDefault;
    data.containerId = containerId;
    data.position = position;
  }

  @Override
  public int hashCode() {
    // Narrowing cast keeps the low 32 bits; ids above the int range still hash consistently with
    // equals.
    return (int) id();
  }

  public long id() {
    return id;
  }

  public boolean isDefault() {
    return isDefault;
  }

  /**
   * Lie cet élément à une configuration donnée
   *
   * @param config Configuration cible
   */
  public final void linkTo(final Configuration config) {
    linkedConfig = config;
  }

  /** @return Liens entre cet élément et d'autres dans cette dressing */
  public final List<L> links() {
    return links;
  }

  public String name() {
    return name;
  }

  @Override
  public Optional<Photo> photo() {
    return photo;
  }

  public BigDecimal price() {
    // Unlike the list variants, this requires linkTo to have been called first.
    return linkedConfig.prices().themes().price(this);
  }

  /**
   * @return displayed price for config, or null if not linked to a configuration
   */
  public String priceAsStringForList() {
    return linkedConfig == null ? null : linkedConfig.prices().themes().priceAsStringForList(this);
  }

  /**
   * @return displayed price for config, zero if not linked to a configuration
   */
  public BigDecimal priceForList() {
    return linkedConfig == null ? BigDecimal.ZERO : linkedConfig.prices().themes().priceForList(this);
  }

  public BigDecimal priceForPreparation() {
    return linkedConfig.prices().themes().priceForPreparation(this);
  }

  public abstract Optional<BigDecimal> displayPrice();

  /** @return Éco-part brute ; absente par défaut */
  public Optional<BigDecimal> rawEcotax() {
    return Optional.absent();
  }

  /** @return Prix de vente du sous entité hors éco-part */
  public Optional<BigDecimal> rawPrice() {
    return price;
  }

  public String reference() {
    return reference;
  }

  public void setDisplayPrice(final BigDecimal displayPrice) {
    this.displayPrice = displayPrice;
  }

  @Override
  public void setPhoto(final Optional<Photo> photo) {
    this.photo = photo;
  }

  /** @return La famille de ce thème */
  public final Optional<String> subtitle() {
    return family();
  }

  @Override
  public String toString() {
    return name;
  }

  public abstract boolean useThemePrice();

  public final void addLink(final L link) {
    cachedFamily = null;
    links.add(link);
  }

  public final void addLinks(final List<L> links) {
    cachedFamily = null;
    this.links.addAll(links);
  }

  /**
   * Reuses the same photo and link objects rather than copying them, and appends to the target's
   * existing links.
   */
  public void copyExtraInfoIn(BaseTheme<L> target) {
    target.photo = photo;
    target.addLinks(links);
  }

  @Override
  public int compareTo(final BaseTheme o) {
    // Any theme of another class sorts first regardless of argument order, so mixed-class
    // comparisons are not symmetric.
    if (o.getClass() != getClass()) {
      return -1;
    }
    final int result = CommonUtils.compareNullSafe(id, o.id);
    // Same id returns 0 at once; otherwise the configured sorting order decides, with id as the
    // tie-breaker so distinct themes never compare equal.
    if (result != 0 && linkedConfig != null) {
      final int byPrice = ItemSorting.compare(this, o, sortingOrderInternal());
      if (byPrice != 0) {
        return byPrice;
      }
    }
    return result;
  }

  @Override
  public String sortingName() {
    return name;
  }

  @Override
  public String sortingFamily() {
    return family().or("");
  }

  @Override
  public BigDecimal sortingPrice() {
    return displayPrice;
  }

  @Override
  public long sortingPosition() {
    return position;
  }

  private SortingOrder sortingOrderInternal() {
    // Cached after the first lookup with a linked configuration; relinking to another
    // configuration keeps the old order.
    if (cachedSorting == null && linkedConfig != null) {
      cachedSorting = sortingOrder(linkedConfig.requireCatalog().sorting());
    }

    // Falls back to name ascending while no configuration is linked.
    return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
  }
}

package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.math.BigDecimal;

public abstract class ServerTagBase implements Comparable<ServerTagBase>, ItemSorting.Sortable {

  public final Catalog catalog;
  public final ServerTagType type;
  public SortingOrder cachedSorting;

  public ServerTagBase(final Catalog catalog, final ServerTagType type) {
    this.catalog = catalog;
    this.type = type;
  }

  /**
   * Reads the catalog's tag order once and caches it; falls back to name ascending when the
   * catalog defines none.
   */
  private SortingOrder sortingOrder() {
    if (cachedSorting == null) {
      cachedSorting = catalog().sorting().tags;
    }
    return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
  }

  public final Catalog catalog() {
    return catalog;
  }

  public final ServerTagType type() {
    return type;
  }

  @Override
  public final boolean equals(final Object o) {
    // Equality delegates to simpleCompareTo, so tags with the same sorting name are equal even
    // when ids differ, while hashCodeInternal may still use the id.
    if (o == null || (o.getClass() != getClass())) {
      return false;
    }
    final ServerTagBase other = (ServerTagBase) o;
    return simpleCompareTo(other) == 0;
  }

  @Override
  public final int hashCode() {
    return hashCodeInternal();
  }

  @Override
  public BigDecimal sortingPrice() {
    return BigDecimal.ZERO;
  }

  @Override
  public int compareTo(final ServerTagBase o) {
    // The configured order is consulted only for tags that differ by name, and the name comparison
    // breaks ties, so compareTo returns 0 exactly when equals is true.
    final int simpleCompare = simpleCompareTo(o);
    if (simpleCompare != 0) {
      final int orderCompare = ItemSorting.compare(this, o, sortingOrder());
      return orderCompare != 0 ? orderCompare : simpleCompare;
    } else {
      return simpleCompare;
    }
  }

  public abstract int hashCodeInternal();

  /**
   * This should be the "simple" version of compareTo.
   * The return value is used in equals method too : when two tags
   * have a compare of 0, they are considered equals and only one
   * will be added in sets.
   */
  public abstract int simpleCompareTo(ServerTagBase o);

  public enum ServerTagType {
    CATEGORIZED, SIMPLE
  }
}

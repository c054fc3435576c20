/*
 * Names one furniture variant within a catalog and gives its name and position to ItemSorting,
 * with an empty family and a zero price so those keys never separate two variants. Equality and
 * hashing rest on id alone. Ordering consults the catalog's variant sorting rule, so catalog must
 * be non-null whenever two variants with different ids are compared.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.util.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Agnostic class for server manipulation.
 */
public class FurnitureVariant
  implements Comparable<FurnitureVariant>, Serializable, ItemSorting.Sortable {

  public final Catalog catalog;
  public final long id;
  public final long position;
  public final String name;
  public final String reference;
  public final boolean isDefault;

  public FurnitureVariant(
    long id,
    Catalog catalog,
    String reference,
    String name,
    long position,
    boolean isDefault
  ) {
    this.id = id;
    this.catalog = catalog;
    this.name = name;
    this.reference = reference;
    this.position = position;
    this.isDefault = isDefault;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || o.getClass() != FurnitureVariant.class) {
      return false;
    }
    FurnitureVariant that = (FurnitureVariant) o;
    return CommonUtils.equalsNullSafe(this.id, that.id);
  }

  @Override
  public int hashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, this.id);
    return hash;
  }

  public long id() {
    return id;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public String name() {
    return name;
  }

  public String reference() {
    return reference;
  }

  @Override
  public String sortingFamily() {
    return "";
  }

  @Override
  public String sortingName() {
    return this.name;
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
    return name;
  }

  @Override
  public int compareTo(FurnitureVariant that) {
    // Equal ids return 0 at once; otherwise the catalog rule decides, and a tie there falls back
    // to id order, so ids 4 and 9 that the rule ranks alike take the sign of comparing 4 with 9.
    int comparison = CommonUtils.compareNullSafe(this.id, that.id);
    if (comparison != 0) {
      int sortingComparison = ItemSorting.compare(this, that, catalog.sorting().furnitureVariants);
      if (sortingComparison != 0) {
        return sortingComparison;
      }
    }
    return comparison;
  }
}

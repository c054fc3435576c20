package com.talrerel.osmose.core.model.objects.runtime.search;

import app.util.CommonUtils;

import java.io.Serializable;

/**
 * The abstract representation of an item in a shade search.
 */
public abstract class SearchItem implements Serializable, Comparable<SearchItem> {

  /** The item's label. */
  public final String label;
  /** The item's position. */
  public final long position;
  /** The item's type. */
  public final SearchItemType type;

  /**
   * New instance.
   *
   * @param type Item type.
   * @param position Item position.
   * @param label Item label
   */
  public SearchItem(final SearchItemType type, final long position, final String label) {
    this.type = type;
    this.label = label;
    this.position = position;
  }

  @Override
  public boolean equals(final Object o) {
    // Items are equal when type and position match; the label plays no part.
    if (o != null && o instanceof SearchItem) {
      final SearchItem other = (SearchItem) o;
      if (type().equals(other.type())) {
        return this.position == other.position;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    // The hash mixes the same fields that equals compares, keeping the two consistent.
    hash = CommonUtils.hashCombine(hash, this.type);
    hash = CommonUtils.hashCombine(hash, Long.valueOf(this.position));
    return hash;
  }

  /**
   * Item label.
   *
   * @return Item label.
   */
  public String label() {
    return this.label;
  }

  /** Empties all the user’s choices. */
  public abstract void reset();

  /**
   * Type de l’objet
   *
   * @return Type de l’objet
   */
  public SearchItemType type() {
    return this.type;
  }

  @Override
  public int compareTo(final SearchItem o) {
    // Ordering uses position alone, so items of different types at one position compare as equal
    // in sorted sets even though equals differs.
    return Long.valueOf(this.position).compareTo(o.position);
  }

  /** The different classes of search item we have. */
  public enum SearchItemType {
    BASIC,
    MULTIPLE,
    MULTIPLE_SUBITEM,
    SEPARATOR,
    STRING
  }
}

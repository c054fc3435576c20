/*
 * Immutable link from a theme to an item and a target, carrying the item's reference, categories
 * and optional family. BaseTheme.family() scans these links in the order they were added and
 * caches the first present family. Links compare by id and exact runtime class only.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.List;

public abstract class BaseThemeLinks implements Serializable {

  public final long id;
  public final long themeId;
  public final long targetId;

  /**
   * Id de l'item de rattachement
   */
  public final long itemId;
  public final boolean hasIncrementalAnchorId;
  public final String itemReference;
  public final List<String> itemCategories;
  public final Optional<String> itemFamily;

  public BaseThemeLinks(final long id, final long themeId, final long targetId, final long itemId, final boolean hasIncrementalAnchorId, final String itemReference, final List<String> itemCategories, final Optional<String> itemFamily) {
    this.id = id;
    this.themeId = themeId;
    this.targetId = targetId;
    this.hasIncrementalAnchorId = hasIncrementalAnchorId;
    this.itemReference = itemReference;
    this.itemId = itemId;
    this.itemCategories = itemCategories;
    this.itemFamily = itemFamily;
  }

  /**
   * Equality needs the same runtime class and the same id; every other field is ignored, so two
   * links that differ only in item data are equal.
   */
  @Override
  public boolean equals(final Object o) {
    return o != null && o.getClass() == getClass() && ((BaseThemeLinks) o).id() == id();
  }

  /**
   * @return true if this link has an incremental anchor id.
   */
  public boolean hasIncrementalAnchorId() {
    return hasIncrementalAnchorId;
  }

  /**
   * The long id is cast down to its low 32 bits, so ids 1 and 4294967297 share hash 1. This still
   * matches equals, because equal ids always give equal hashes.
   */
  @Override
  public int hashCode() {
    return (int) id();
  }

  public long id() {
    return id;
  }

  public List<String> itemCategories(){ return itemCategories;};

  /**
   * BaseTheme.family() caches this value, and only addLink or addLinks reset that cache.
   */
  public Optional<String> itemFamily(){ return itemFamily;};

  public long itemId() {
    return itemId;
  }

  public String itemReference() {
    return itemReference;
  }

  /**
   * @return the id of the target of this link.
   */
  public long targetId() {
    return targetId;
  }

  public long themeId() {
    return themeId;
  }

}

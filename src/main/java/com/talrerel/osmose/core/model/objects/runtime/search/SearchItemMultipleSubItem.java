package com.talrerel.osmose.core.model.objects.runtime.search;

import com.talrerel.osmose.core.model.objects.server.ServerTag;

/**
 * One choice of a multiple-choice search item.
 */
public class SearchItemMultipleSubItem extends SearchItem {
  /** A reference to the parent item. */
  public final SearchItemMultiple parent;

  /** The underlying server tag. */
  public final ServerTag tag;

  /** Whether this sub-item is the default choice. */
  public final boolean isDefault;

  /**
   * New instance.
   *
   * @param parent Parent item.
   * @param tag Server tag.
   * @param position Item position.
   */
  public SearchItemMultipleSubItem(
      final SearchItemMultiple parent, final ServerTag tag, final long position) {
    // Only the default sub-item is built through the four-argument form with true.
    this(parent, tag, position, false);
  }

  /**
   * New instance.
   *
   * @param parent Parent item.
   * @param tag Server tag.
   * @param position Item position.
   * @param isDefault Is this sub item the default choice ?
   */
  public SearchItemMultipleSubItem(
      final SearchItemMultiple parent,
      final ServerTag tag,
      final long position,
      final boolean isDefault) {
    super(SearchItemType.MULTIPLE_SUBITEM, position, tag.nameWhenCategorized());
    this.parent = parent;
    this.tag = tag;
    this.isDefault = isDefault;
  }

  /**
   * True if this sub item is the default choice.
   *
   * @return True if this sub item is the default choice.
   */
  public boolean isDefault() {
    return this.isDefault;
  }

  /**
   * Whether this sub-item is selected.
   *
   * @return Whether this sub-item is selected.
   */
  public boolean isSelected() {
    // The selection lives in the parent's map, so sub-items hold no state of their own.
    return this.parent.isSelected(this);
  }

  /**
   * Nothing to reset here; the parent resets every choice.
   */
  @Override
  public void reset() {
  }

  /**
   * A reference to the parent.
   *
   * @return A reference to the parent
   */
  public SearchItemMultiple parent() {
    return this.parent;
  }

  /**
   * The underlying server tag.
   *
   * @return The underlying server tag.
   */
  public ServerTag tag() {
    return this.tag;
  }
}

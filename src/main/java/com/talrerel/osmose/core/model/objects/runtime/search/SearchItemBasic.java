package com.talrerel.osmose.core.model.objects.runtime.search;

import com.talrerel.osmose.core.model.objects.server.ServerTag;

import java.util.List;

/** A basic (checkbox) search item. */
public class SearchItemBasic extends SearchItem {

  /** Whether this item is selected. */
  public boolean selected;

  /** The underlying server tag. */
  public final ServerTag tag;

  /**
   * New instance.
   *
   * @param tag Shade tag.
   * @param position Item position.
   */
  public SearchItemBasic(final ServerTag tag, final int position) {
    super(SearchItemType.BASIC, position, tag.categoryOrName());
    this.tag = tag;
  }

  /**
   * Updates selection values based on a list.
   *
   * @param list List used to check values.
   */
  public void loadSelection(final List<Long> list) {
    // Selection is rebuilt from the tag ids, so ids missing from the list clear the item.
    this.selected = list.contains(this.tag.id());
  }

  /** Empties all the user’s choices. */
  @Override
  public void reset() {
    setSelected(false);
  }

  /**
   * Whether this item is selected.
   *
   * @return Whether this item is selected.
   */
  public boolean selected() {
    return this.selected;
  }

  /**
   * Marks whether this item is selected.
   *
   * @param value New value.
   */
  public void setSelected(final boolean value) {
    this.selected = value;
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

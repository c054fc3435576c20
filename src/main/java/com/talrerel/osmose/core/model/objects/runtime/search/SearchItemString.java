package com.talrerel.osmose.core.model.objects.runtime.search;

import com.google.common.base.Optional;

/** A string search item. */
public class SearchItemString extends SearchItem {
  /** The item’s user-entered value. */
  public Optional<String> value = Optional.<String>absent();

  /**
   * New instance.
   *
   * @param label Item label
   * @param position Item position.
   */
  public SearchItemString(final String label, final int position) {
    super(SearchItemType.STRING, position, label);
  }

  /** Empties all the user’s choices. */
  @Override
  public void reset() {
    // Resetting sets an absent value, never an empty string.
    setValue(Optional.absent());
  }

  /**
   * Updates the user-entered value.
   *
   * @param value New value.
   */
  public void setValue(final Optional<String> value) {
    this.value = value;
  }

  /**
   * The item’s user-entered value.
   *
   * @return The item’s user-entered value.
   */
  public Optional<String> value() {
    return this.value;
  }
}

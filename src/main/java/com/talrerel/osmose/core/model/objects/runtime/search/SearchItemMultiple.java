package com.talrerel.osmose.core.model.objects.runtime.search;

import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.ServerTag;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A multiple-choice (radiobox) search item.
 */
public class SearchItemMultiple extends SearchItem {

  /** The underlying choices. */
  public final SortedMap<ServerTag, Boolean> choices = new TreeMap<>();

  /** The default choice. */
  public final ServerTag defaultTag;

  /** The list of all search items. */
  public final TreeSet<SearchItemMultipleSubItem> subItems = new TreeSet<>();

  /** Whether the sub-items are expanded. */
  public boolean isExpanded;

  /**
   * New instance.
   *
   * @param catalog Catalog of the default choice.
   * @param noValueLabel Label of the default choice.
   * @param label Item label
   * @param position Item position.
   */
  public SearchItemMultiple(
      final Catalog catalog, final String noValueLabel, final String label, final int position) {
    super(SearchItemType.MULTIPLE, position, label);
    // The default choice uses a negative id, which every selection rule treats as "no value"; the
    // minimum order value should sort it first.
    this.defaultTag = new ServerTag(Long.MIN_VALUE, noValueLabel, catalog, Integer.MIN_VALUE);
    this.choices.put(defaultTag, true);
    // The default sub-item takes position + 1, and the choices follow it.
    this.subItems.add(new SearchItemMultipleSubItem(this, defaultTag, position + 1, true));
  }

  /**
   * Adds a set of choices, and recomputes sub-items.
   *
   * @param tags Server tags.
   */
  public void addChoices(final List<ServerTag> tags) {
    // New choices continue after the existing sub-items, so repeated calls keep positions unique
    // and increasing.
    long itemPosition = this.position + this.subItems.size() + 1;
    for (final ServerTag tag : tags) {
      // A tag already present is reset to unselected.
      this.choices.put(tag, false);
      this.subItems.add(new SearchItemMultipleSubItem(this, tag, itemPosition));
      ++itemPosition;
    }
  }

  /**
   * The different choices.
   *
   * @return The different choices.
   */
  public Map<ServerTag, Boolean> choices() {
    return this.choices;
  }

  /**
   * Whether the sub-items are expanded.
   *
   * @return Whether the sub-items are expanded.
   */
  public boolean isExpanded() {
    return this.isExpanded;
  }

  /**
   * Whether the given sub-item is selected.
   *
   * @param subItem Sub-item to check.
   * @return Whether the given sub-item is selected.
   */
  public boolean isSelected(final SearchItemMultipleSubItem subItem) {
    // Unboxing fails for a sub-item whose tag is not among the choices.
    return this.choices.get(subItem.tag());
  }

  /**
   * Loads the selection list.
   *
   * @param list Selection list.
   */
  public void loadSelection(final List<Long> list) {
    for (final Map.Entry<ServerTag, Boolean> choice : this.choices.entrySet()) {
      // Negative-id tags such as the default are skipped; afterwards the default is selected
      // exactly when nothing else is.
      if (choice.getKey().id() < 0) {
        continue;
      }
      choice.setValue(list.contains(choice.getKey().id()));
    }
    this.choices.put(this.defaultTag, this.selectedItemsCount() > 0 ? false : true);
  }

  /** Empties all the user’s choices. */
  @Override
  public void reset() {
    for (final Map.Entry<ServerTag, Boolean> choice : choices.entrySet()) {
      // Only negative-id choices stay selected, which reselects the default.
      choice.setValue(choice.getKey().id() < 0);
    }
  }

  /**
   * The number of selected items.
   *
   * @return The number of selected items.
   */
  public int selectedItemsCount() {
    int count = 0;
    for (final Map.Entry<ServerTag, Boolean> choice : this.choices.entrySet()) {
      // Default choices never count toward the selection.
      if (choice.getKey().id() >= 0 && choice.getValue()) {
        ++count;
      }
    }
    return count;
  }

  /**
   * Marks whether the item is expanded.
   *
   * @param value If item is expanded.
   */
  public void setExpanded(final boolean value) {
    this.isExpanded = value;
  }

  /**
   * Sets whether the given choice is selected.
   *
   * @param tag Choice to check.
   * @param value Whether this choice is selected.
   * @param shadeSearch Parent search item to (de)activate its tags filter.
   */
  public void setSelected(final ServerTag tag, final boolean value, final ShadeSearch shadeSearch) {
    // Choosing the default clears every real choice and removes their filter tags; unchoosing it
    // changes only its flag.
    if (tag.id() < 0) {
      if (value) {
        for (final Map.Entry<ServerTag, Boolean> choice : this.choices.entrySet()) {
          if (choice.getKey().id() >= 0 && choice.getValue()) {
            choice.setValue(false);
            shadeSearch.removeTag(this.position, choice.getKey().id());
          }
        }
      }
    } else if (value) {
      shadeSearch.addTag(this.position, tag.id());
    } else {
      shadeSearch.removeTag(this.position, tag.id());
    }

    // Tags that are not among the choices still update the search filter but do not get a flag.
    if (this.choices.containsKey(tag)) {
      this.choices.put(tag, value);
    }
    // Run last so the default flag always matches whether any real choice is left.
    this.choices.put(this.defaultTag, this.selectedItemsCount() > 0 ? false : true);
  }

  /**
   * The list of all sub items.
   *
   * @return The list of all sub items.
   */
  public Set<SearchItemMultipleSubItem> subItems() {
    return this.subItems;
  }
}

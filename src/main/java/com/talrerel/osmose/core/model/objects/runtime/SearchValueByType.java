package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * Container of search values for any types.
 */
public class SearchValueByType<ITEM extends Enum> {

  public final HashMap<ITEM, String> stringFields = new HashMap<>();
  public final HashMap<ITEM, BigDecimal> numberFields = new HashMap<>();

  /**
   * Indicate if the search uses a field that is not in the given list.
   */
  public final boolean isSearchActivated(final List<ITEM> enables) {
    // Returns true only when some active field lies outside the given list; an empty search is
    // never active.
    if(!isSearchActivated()) {
      return false;
    }

    for(final ITEM type : stringFields.keySet()) {
      if(!enables.contains(type)) {
        return true;
      }
    }
    for(final ITEM type : numberFields.keySet()) {
      if(!enables.contains(type)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Search field value.
   */
  public final Optional<BigDecimal> numberFieldValue(final ITEM field) {
    return Optional.fromNullable(numberFields.get(field));
  }

  public final HashMap<ITEM, BigDecimal> numberFields() {
    return numberFields;
  }

  /**
   * Reset search fields.
   */
  public final void reset() {
    stringFields.clear();
    numberFields.clear();
  }

  /**
   * Register a new search field.
   *
   * @param value value the field value.
   * @param field field the field.
   */
  public final void setNumberFieldValue(final ITEM field,
                                        final Optional<BigDecimal> value) {
    // An absent value removes the field, so stored fields always hold a value.
    if(value.isPresent()) {
      numberFields.put(field, value.get());
    } else {
      numberFields.remove(field);
    }
  }

  /**
   * Register a new search field.
   *
   * @param value value the field value.
   * @param field field the field.
   */
  public final void setStringFieldValue(final ITEM field,
                                        final Optional<String> value) {
    // Empty strings count as absent and remove the field.
    if(value.isPresent() && !value.get().isEmpty()) {
      stringFields.put(field, value.get());
    } else {
      stringFields.remove(field);
    }
  }

  /**
   * Search field value.
   */
  public final Optional<String> stringFieldValue(final ITEM field) {
    return Optional.fromNullable(stringFields.get(field));
  }

  public final HashMap<ITEM, String> stringFields() {
    return stringFields;
  }

  public final boolean isSearchActivated() {
    return !stringFields.isEmpty() ||
           !numberFields.isEmpty();
  }
}

/*
 * Holds every field of a search and keeps two subsets of the active ones, split by whether a field
 * carries a predefined constant. Values arrive as strings through saveValue, which parses them
 * into the field and then adds it to or drops it from the active subsets; add files a field that
 * is already active when it is inserted. reset clears both the fields' values and the sets, and
 * stateHashCode fingerprints the entered values in a stable order.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import app.util.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Search filter made of fields, keeping track of the activated ones. */
public abstract class Search<FIELD extends Field> implements Serializable {
  public final Set<FIELD> activatedPredefinedFields = new HashSet<>();
  public final Set<FIELD> activatedGenericFields = new HashSet<>();
  public final HashSet<FIELD> allFields = new HashSet<>();

  /**
   * An empty string means no value; any other text must parse as a BigDecimal or the BigDecimal
   * constructor throws NumberFormatException.
   */
  private Optional<BigDecimal> optNumber(final String input) {
    return input.isEmpty() ? Optional.<BigDecimal>absent() : Optional.of(new BigDecimal(input));
  }

  private Optional<String> optString(final String input) {
    return input.isEmpty() ? Optional.<String>absent() : Optional.of(input);
  }

  public final Set<FIELD> activatedGenericFields() {
    return this.activatedGenericFields;
  }

  public final Set<FIELD> activatedPredefinedFields() {
    return this.activatedPredefinedFields;
  }

  /**
   * Always records the field in allFields, but puts it in an active subset only if it already has
   * a value for its mode.
   */
  public final void add(final FIELD field) {
    this.allFields.add(field);
    if (field.isSearchActivated()) {
      if (field.predefined.isPresent()) {
        this.activatedPredefinedFields.add(field);
      } else {
        this.activatedGenericFields.add(field);
      }
    }
  }

  public final void addAll(final Collection<? extends FIELD> fields) {
    for (final FIELD field : fields) {
      this.add(field);
    }
  }

  public final HashSet<FIELD> allFields() {
    return this.allFields;
  }

  public final boolean isActivated() {
    return !this.activatedPredefinedFields.isEmpty() || !this.activatedGenericFields.isEmpty();
  }

  /**
   * Fields are reset before allFields is cleared, since afterwards the set no longer reaches them.
   */
  public final void reset() {
    this.activatedPredefinedFields.clear();
    this.activatedGenericFields.clear();
    for (final Field<?> field : this.allFields) {
      field.reset();
    }
    this.allFields.clear();
  }

  /**
   * MINMAX takes exactly two strings, min then max, and CONTAINS exactly one; for example a
   * NUMERIC MINMAX field given "5" and "" gets minimum 5, no maximum, and becomes active.
   */
  public final void saveValue(final FIELD field, final String... value) {
    switch (field.searchType) {
      case DISABLED:
        throw new IllegalArgumentException("Cannot save value of disabled field !");
      case MINMAX:
        if (value.length != 2) {
          throw new IllegalArgumentException(
              "Expected "
                  + 2
                  + " value, found "
                  + value.length
                  + " for "
                  + field.searchType);
        }
        switch (field.type) {
          case NUMERIC:
            field.numericMinValue = this.optNumber(value[0]);
            field.numericMaxValue = this.optNumber(value[1]);
            break;
          case TEXT:
            field.textMinValue = this.optString(value[0]);
            field.textMaxValue = this.optString(value[1]);
            break;
        }
        break;
      case CONTAINS:
        if (value.length != 1) {
          throw new IllegalArgumentException(
              "Expected "
                  + 1
                  + " value, found "
                  + value.length
                  + " for "
                  + field.searchType);
        }
        switch (field.type) {
          case NUMERIC:
            field.numericMainValue = this.optNumber(value[0]);
            break;
          case TEXT:
            field.textMainValue = this.optString(value[0]);
            break;
        }
        break;
      default:
        throw new IllegalArgumentException("Unsupported search type : " + field.searchType);
    }

    // An active field goes through add, which also puts it in allFields; an inactive one leaves
    // both active subsets but stays in allFields.
    if (field.isSearchActivated()) {
      this.add(field);
    } else {
      this.activatedGenericFields.remove(field);
      this.activatedPredefinedFields.remove(field);
    }
  }

  public final int stateHashCode() {
    int hash = 0;
    // Sorting a copy with the fields' compareTo makes the combined hash independent of HashSet
    // iteration order.
    final List fields = Lists.newArrayList(this.allFields);
    Collections.sort(fields);
    for (final Field<?> field : (List<Field<?>>) fields) {
      hash = CommonUtils.hashCombine(hash, Integer.valueOf(field.stateHashCode()));
    }

    return hash;
  }
}

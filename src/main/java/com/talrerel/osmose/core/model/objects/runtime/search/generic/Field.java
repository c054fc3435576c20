/*
 * Models one searchable field: its fixed identity (value type, search mode, optional predefined
 * enum constant and optional allowed numeric range) plus the mutable numeric and text values a
 * user has entered. Identity drives equals, hashCode and comparePredefinedData, while the entered
 * values drive isSearchActivated and stateHashCode, so a field keeps its place in hash-based sets
 * while its values change. reset returns all entered values to absent.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;

import app.util.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public abstract class Field<PREDEFINED extends Enum>
    implements Comparable<Field<PREDEFINED>>, Serializable {
  public final FieldType type;
  public final FieldSearchType searchType;
  public final Optional<PREDEFINED> predefined;
  public final Optional<BigDecimal> minAvailableValue;
  public final Optional<BigDecimal> maxAvailableValue;
  /**
   * Entered values start absent; only the Main value is read for CONTAINS and only the Min/Max
   * pair for MINMAX, and type decides whether the numeric or the text family counts.
   */
  public Optional<BigDecimal> numericMainValue;
  public Optional<BigDecimal> numericMinValue;
  public Optional<BigDecimal> numericMaxValue;
  public Optional<String> textMainValue;
  public Optional<String> textMinValue;
  public Optional<String> textMaxValue;

  public Field(
      final FieldType type,
      final FieldSearchType searchType,
      final Optional<PREDEFINED> predefined,
      final Optional<BigDecimal> minAvailableValue,
      final Optional<BigDecimal> maxAvailableValue) {
    this.numericMaxValue = Optional.absent();
    this.numericMinValue = Optional.absent();
    this.numericMainValue = Optional.absent();
    this.textMaxValue = Optional.absent();
    this.textMinValue = Optional.absent();
    this.textMainValue = Optional.absent();
    this.type = type;
    this.searchType = searchType;
    this.predefined = predefined;
    this.minAvailableValue = minAvailableValue;
    this.maxAvailableValue = maxAvailableValue;
  }

  /**
   * Orders by whether a predefined constant is present, then by enum ordinal; reaching the ordinal
   * step means both sides have a constant, since presence compared equal and this side has one.
   */
  public final int comparePredefinedData(final Field<PREDEFINED> other) {
    int comparisionResult =
        CommonUtils.compareNullSafe(this.predefined.isPresent(), other.predefined.isPresent());
    if (comparisionResult == 0
        && this.predefined.isPresent()) {
      comparisionResult =
          CommonUtils.compareNullSafe(
              this.predefined.get().ordinal(),
              other.predefined.get().ordinal());
    }

    return comparisionResult;
  }

  /**
   * Compares only the identity fields, not the entered values; the exact-class check keeps
   * instances of different subclasses from ever being equal.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == null || obj.getClass() != this.getClass()) {
      return false;
    }

    final Field<?> other = (Field<?>) obj;
    if (!CommonUtils.equalsNullSafe(this.type, other.type)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(this.searchType, other.searchType)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(this.predefined, other.predefined)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, this.type);
    hash = CommonUtils.hashCombine(hash, this.searchType);
    hash = CommonUtils.hashCombine(hash, this.predefined);

    return hash;
  }

  /**
   * A field is active when it is not DISABLED and has the value its mode needs: CONTAINS needs the
   * main value, MINMAX needs at least one bound, so a NUMERIC MINMAX field with only a minimum of
   * 10 is active.
   */
  public final boolean isSearchActivated() {
    switch (this.searchType) {
      case DISABLED:
        return false;
      case CONTAINS:
        switch (this.type) {
          case NUMERIC:
            return this.numericMainValue.isPresent();
          case TEXT:
            return this.textMainValue.isPresent();
          default:
            throw new IllegalArgumentException("Unsupported type : " + this.type);
        }
      case MINMAX:
        switch (this.type) {
          case NUMERIC:
            return this.numericMinValue.isPresent() || this.numericMaxValue.isPresent();
          case TEXT:
            return this.textMinValue.isPresent() || this.textMaxValue.isPresent();
          default:
            throw new IllegalArgumentException("Unsupported type : " + this.type);
        }
      default:
        throw new IllegalArgumentException("Unsupported search type : " + this.searchType);
    }
  }

  public final void reset() {
    this.numericMainValue =
        this.numericMinValue =
            this.numericMaxValue = Optional.absent();
    this.textMainValue =
        this.textMinValue =
            this.textMaxValue = Optional.absent();
  }

  /**
   * Hashes the entered values, which hashCode leaves out, so callers can detect a change in what
   * the user typed.
   */
  public final int stateHashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, this.numericMainValue);
    hash = CommonUtils.hashCombine(hash, this.numericMaxValue);
    hash = CommonUtils.hashCombine(hash, this.numericMinValue);
    hash = CommonUtils.hashCombine(hash, this.textMainValue);
    hash = CommonUtils.hashCombine(hash, this.textMaxValue);
    hash = CommonUtils.hashCombine(hash, this.textMinValue);

    return hash;
  }
}

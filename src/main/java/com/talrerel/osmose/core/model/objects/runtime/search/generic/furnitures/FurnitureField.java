/*
 * Adapts a product sheet field into a search Field, taking its value type, search mode and
 * predefined constant from the sheet field and adding an optional numeric range. Identity, hashing
 * and ordering extend the base class with the sheet field itself.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.furniture.SearchField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field;
import com.talrerel.osmose.core.model.objects.server.ProductSheetField;

import app.util.CommonUtils;

import java.math.BigDecimal;

public final class FurnitureField extends Field<SearchField> {
  public final ProductSheetField productSheetField;

  public FurnitureField(
      final ProductSheetField productSheetField,
      final Optional<BigDecimal> minAvailableValue,
      final Optional<BigDecimal> maxAvailableValue) {
    super(
        productSheetField.type(),
        productSheetField.searchType(),
        productSheetField.predefinedSearchField(),
        minAvailableValue,
        maxAvailableValue);
    this.productSheetField = productSheetField;
  }

  /**
   * Guava's Optional.of rejects null, so both bounds must be given; the one-argument overload
   * builds a field with no range.
   */
  public static FurnitureField from(
      final ProductSheetField productSheetField,
      final BigDecimal minAvailableValue,
      final BigDecimal maxAvailableValue) {
    return new FurnitureField(
        productSheetField,
        Optional.of(minAvailableValue),
        Optional.of(maxAvailableValue));
  }

  public static FurnitureField from(final ProductSheetField productSheetField) {
    return new FurnitureField(
        productSheetField,
        Optional.<BigDecimal>absent(),
        Optional.<BigDecimal>absent());
  }

  @Override
  public boolean equals(final Object obj) {
    // The base check guarantees obj is of this exact class, which makes the cast below succeed.
    if (!super.equals(obj)) {
      return false;
    }
    final FurnitureField other = (FurnitureField) obj;
    if (!this.productSheetField.equals(other.productSheetField)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return CommonUtils.hashCombine(super.hashCode(), this.productSheetField);
  }

  /**
   * Orders first by sheet field, and only on a tie by the predefined constant's presence and
   * ordinal; this is the order Search.stateHashCode sorts by.
   */
  @Override
  public int compareTo(final Field<SearchField> other) {
    int comparisonResult =
        CommonUtils.compareNullSafe(
            this.productSheetField,
            ((FurnitureField) other).productSheetField);

    if (comparisonResult == 0) {
      comparisonResult = this.comparePredefinedData(other);
    }

    return comparisonResult;
  }
}

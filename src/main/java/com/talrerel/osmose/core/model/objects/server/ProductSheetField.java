/*
 * Immutable description of one product sheet field, built in one step from a mutable
 * ProductSheetFieldTempData. The constructor copies the raw values and derives two search labels,
 * with and without units, so searchName(boolean) just picks one. Equality, hashing and ordering
 * rest on id and predefinedSearchField, and equality also on position.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.furniture.SearchField;

import app.util.CommonUtils;

import java.io.Serializable;

public class ProductSheetField implements Serializable, Comparable<ProductSheetField> {
  public final long id;
  public final FieldType type;
  public final String searchName;
  public final String searchNameWithUnits;
  public final String name;
  public final long position;
  public final Optional<String> icon;
  public final Optional<String> units;
  public final Optional<SearchField> predefinedSearchField;
  public final FieldSearchType searchType;

  public ProductSheetField(final ProductSheetFieldTempData data) {
    id = data.id;
    type = data.type;
    name = data.name;
    position = data.position;
    icon = data.icon;
    units = data.units;
    predefinedSearchField = data.predefinedSearchField;
    searchType = data.searchType;
    // When no dedicated search name is given, the display name is used. data.searchName must be an
    // Optional, not null, or this call throws a NullPointerException.
    searchName = data.searchName.or(name);

    final StringBuilder searchNameWithUnits = new StringBuilder(this.searchName);
    // Units are appended only when present and non-empty: searchName "Width" with units "cm" gives
    // "Width (cm)", while Optional.of("") or absent units leave "Width". units must not be null.
    if (units.isPresent() && !units.get().isEmpty()) {
      searchNameWithUnits.append(" (").append(units.get()).append(")");
    }
    this.searchNameWithUnits = searchNameWithUnits.toString();
  }

  public final long id() {
    return id;
  }

  public final FieldType type() {
    return type;
  }

  /**
   * Search name of a field.
   * @param withUnits Whether you want units or not.
   * @return A display name for the field to be bound in search interfaces.
   */
  public final String searchName(final boolean withUnits) {
    return withUnits ? searchNameWithUnits : searchName;
  }

  public final String name() {
    return name;
  }

  public final Optional<String> icon() {
    return icon;
  }

  public final Optional<String> units() {
    return units;
  }

  public final Optional<SearchField> predefinedSearchField() {
    return predefinedSearchField;
  }

  public final FieldSearchType searchType() {
    return searchType;
  }

  @Override
  public boolean equals(final Object o) {
    // type, name, icon, units and searchType take no part in equality, so two fields differing
    // only in those are equal.
    return !(o == null || o.getClass() != ProductSheetField.class)
            && CommonUtils.equalsNullSafe(id, (((ProductSheetField) o).id))
            && CommonUtils.equalsNullSafe(position, (((ProductSheetField) o).position))
            && CommonUtils.equalsNullSafe(predefinedSearchField, (((ProductSheetField) o).predefinedSearchField));
  }

  @Override
  public int hashCode() {
    // Leaves position out, which still keeps equal objects on equal hashes because equals also
    // requires matching id and predefinedSearchField.
    return CommonUtils.hashCombine(CommonUtils.hashCombine(0, id), predefinedSearchField);
  }

  @Override
  public int compareTo(final ProductSheetField o) {
    // Orders first by id, then by predefinedSearchField when the ids match.
    int result = CommonUtils.compareNullSafe(id, o.id);
    if (result == 0) {
      result = CommonUtils.compareOptionals(predefinedSearchField, o.predefinedSearchField);
    }
    if (result != 0) {
      final int temp = CommonUtils.compareNullSafe(this.position, o.position);
      if (temp != 0) {
        result = temp;
      }
    }
    return result;
  }

  /**
   * Mutable holder filled before the constructor runs. Every Optional field is expected to be set
   * to a non-null Optional, since the constructor calls or() and isPresent() on them.
   */
  public static class ProductSheetFieldTempData {
    public long id;
    public FieldType type;
    public String name;
    public long position;
    public Optional<String> icon;
    public Optional<String> units;
    public Optional<SearchField> predefinedSearchField;
    public FieldSearchType searchType;
    public Optional<String> searchName;
  }
}

/*
 * Splits a list of furniture fields into simple-search fields, those whose predefined constant is
 * SIMPLE_SEARCH, and advanced-search fields, which cover every other field including ones without
 * a predefined constant, keeping input order in each list.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.osmose.core.model.enums.furniture.SearchField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class FurnitureFields implements Serializable {
  public final boolean hasAdvancedSearch;
  public final List<FurnitureField> advancedSearchFields = new ArrayList<>();
  public final List<FurnitureField> simpleSearchFields = new ArrayList<>();

  public FurnitureFields(final List<FurnitureField> fields) {
    for (final FurnitureField field : fields) {
      if (field.predefined.isPresent() && field.predefined.get().equals(SearchField.SIMPLE_SEARCH)) {
        this.simpleSearchFields.add(field);
      } else {
        this.advancedSearchFields.add(field);
      }
    }
    // Computed once after the split, so it reflects the fields given to the constructor.
    this.hasAdvancedSearch = !this.advancedSearchFields.isEmpty();
  }

  public final List<FurnitureField> advancedFields() {
    return this.advancedSearchFields;
  }

  public final boolean hasAdvancedSearch() {
    return this.hasAdvancedSearch;
  }

  public final List<FurnitureField> simpleFields() {
    return this.simpleSearchFields;
  }
}

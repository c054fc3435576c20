/*
 * Keeps the values a sender entered in a form, grouped first by each field's category and then by
 * field, in two parallel nested maps: one for text, one for numbers. Each save overload checks the
 * field's isNumeric flag and throws on a mismatch. A field is therefore only written into the map
 * that matches its kind. Lookups go through the same category-then-field path.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.enums.cart.SenderFormCategory;
import com.talrerel.osmose.core.model.enums.cart.SenderFormField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Form values entered by the sender, by category.
 */
public class SenderFormResult implements Serializable {

  public final Map<SenderFormCategory, Map<SenderFormField, String>>
      stringResults =
          new HashMap<SenderFormCategory, Map<SenderFormField, String>>();
  public final Map<SenderFormCategory, Map<SenderFormField, BigDecimal>>
      numericResults =
          new HashMap<SenderFormCategory, Map<SenderFormField, BigDecimal>>();

  public final BigDecimal numericValueOf(SenderFormField field) {
    final Map<SenderFormField, BigDecimal> bigDecimalMap =
        numericResults.get(field.category);
    // Null comes back both when nothing was ever saved under the field's category and when that
    // category holds no value for this field.
    return bigDecimalMap != null
               ? bigDecimalMap.get(field)
               : null;
  }

  public final void save(SenderFormField field, String value) {
    if (field.isNumeric)
      throw new IllegalArgumentException(
          "Cannot store a string value for a numeric field (" + field.name() +
          ")");

    Map<SenderFormField, String> values = stringResults.get(field.category);
    // The inner map for a category is created on its first save, so a category can keep an empty
    // map after its last value is removed.
    if (values == null) {
      values = new HashMap<>();
      stringResults.put(field.category, values);
    }
    // A null value removes the entry instead of storing null, so stringValueOf then returns null
    // for that field.
    if (value == null)
      values.remove(field);
    else
      values.put(field, value);
  }

  public final String stringValueOf(SenderFormField field) {
    final Map<SenderFormField, String> stringStringMap =
        stringResults.get(field.category);
    return stringStringMap != null
               ? stringStringMap.get(field)
               : null;
  }

  public final void save(SenderFormField field, BigDecimal value) {
    if (!field.isNumeric)
      throw new IllegalArgumentException(
          "Cannot store a numeric value for a string field (" + field.name() +
          ")");

    Map<SenderFormField, BigDecimal> values = numericResults.get(field.category);
    if (values == null) {
      values = new HashMap<>();
      numericResults.put(field.category, values);
    }
    if (value == null)
      values.remove(field);
    else
      values.put(field, value);
  }
}

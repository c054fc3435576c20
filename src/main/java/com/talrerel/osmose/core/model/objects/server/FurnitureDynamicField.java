/*
 * Holds the value that one piece of furniture has for one dynamic field, copied from a mutable
 * FurnitureDynamicFieldTempData holder, with the text and the numeric value each kept as an
 * Optional. name, icon, isNumeric and valueAsString read their data from linkedItem, so
 * setLinkedItem must be called before any of them or they throw NullPointerException. Equality and
 * hashing use only id, while ordering follows the linked item.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.fields.FieldType;

import app.util.CommonUtils;
import app.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A dynamic field, associated to a furniture.
 */
public class FurnitureDynamicField implements Serializable, Comparable<FurnitureDynamicField> {
  /** The ID of the furniture dynamic field. */
  public final long id;

  public final long furnitureId;
  public final long dynamicFieldItemId;
  public final Optional<String> textValue;
  public final Optional<BigDecimal> numericValue;
  /**
   * Null after construction; only setLinkedItem assigns it.
   */
  public ProductSheetField linkedItem;

  public FurnitureDynamicField(FurnitureDynamicFieldTempData tempData) {
    id = tempData.id;
    furnitureId = tempData.furnitureId;
    dynamicFieldItemId = tempData.dynamicFieldItemId;
    textValue = tempData.textValue;
    numericValue = tempData.numericValue;
  }

  public final long dynamicFieldId() {
    return dynamicFieldItemId;
  }

  @Override
  public boolean equals(Object thatObject) {
    // The class must match exactly, so an instance of a subclass never equals this one, even with
    // the same id.
    if (thatObject != null && thatObject.getClass() == FurnitureDynamicField.class) {
      final FurnitureDynamicField that = (FurnitureDynamicField) thatObject;
      return this.id == that.id;
    }
    return false;
  }

  public final long furnitureId() {
    return furnitureId;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, this.id);
    return hash;
  }

  public final Optional<String> icon() {
    return linkedItem.icon();
  }

  public final boolean isNumeric() {
    return linkedItem.type().equals(FieldType.NUMERIC);
  }

  public final String name() {
    return linkedItem.name();
  }

  public final void setLinkedItem(ProductSheetField linkedItem) {
    this.linkedItem = linkedItem;
  }

  public final String valueAsString() {
    // A numeric field formats numericValue with the field's units, a text field joins the text
    // value and the units with a space, and any other field type throws.
    switch (linkedItem.type()) {
      case NUMERIC:
        return StringUtils.formatDecimal(numericValue.orNull(), linkedItem.units().orNull(), 2);

      case TEXT:
        return StringUtils.concatWithSpace(textValue, linkedItem.units().orNull());

      default:
        throw new IllegalArgumentException(
            "Unsupported item type : " + linkedItem.type());
    }
  }

  @Override
  public int compareTo(FurnitureDynamicField that) {
    // Ordering ignores id, so two fields with different ids but equal linked items compare as 0
    // while equals returns false.
    return CommonUtils.compareNullSafe(this.linkedItem, that.linkedItem);
  }

  @SuppressWarnings("javadoc")
  public static class FurnitureDynamicFieldTempData {
    public long id;
    public long furnitureId;
    public long dynamicFieldItemId;
    public Optional<String> textValue;
    public Optional<BigDecimal> numericValue;
  }
}

/*
 * Fields a furniture search can target, named by constant only.
 */
package com.talrerel.osmose.core.model.enums.furniture;

public enum SearchField {
  COLLECTION,
  DIMENSION_X,
  DIMENSION_Y,
  DIMENSION_Z,
  NAME,
  PROVIDER,
  REFERENCE,
  SIMPLE_SEARCH,
  ;
}

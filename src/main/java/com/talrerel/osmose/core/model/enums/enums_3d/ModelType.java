/*
 * Three model kinds, named only by constant, with no server string mapping.
 */
package com.talrerel.osmose.core.model.enums.enums_3d;

public enum ModelType {
  furniture,
  accessory,
  shade,
}

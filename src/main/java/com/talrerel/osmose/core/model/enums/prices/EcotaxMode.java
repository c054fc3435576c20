/*
 * Whether an ecotax is already included in a price or still to be added.
 */
package com.talrerel.osmose.core.model.enums.prices;

public enum EcotaxMode {
  ALREADY_INCLUDED,
  TO_INCLUDE;
}

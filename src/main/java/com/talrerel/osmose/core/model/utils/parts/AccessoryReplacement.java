/*
 * Holds, in final fields, a newly produced modifiable, the accessory it replaces or was copied
 * from (null for fresh defaults), and whether it is a copy from the previous hierarchy.
 */
package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.server.Accessory;

public class AccessoryReplacement {
  public final Modifiable newModifiable;
  public final Accessory oldAccessory;
  public final boolean isCopyFromOldHierarchy;

  public AccessoryReplacement(
      Modifiable newModifiable,
      Accessory oldAccessory,
      boolean isCopyFromOldHierarchy) {
    this.newModifiable = newModifiable;
    this.oldAccessory = oldAccessory;
    this.isCopyFromOldHierarchy = isCopyFromOldHierarchy;
  }
}

/*
 * Checked exception for an accessory that does not fit on a furniture. Its message brackets each
 * name, empty when null, then adds a fixed suffix.
 */
package app.placement.errors;

import app.scene.objects.FurnitureObj;
import app.scene.objects.SceneItem;

@SuppressWarnings("WeakerAccess")
public class AccessoryNoRoomException extends Exception {
  public AccessoryNoRoomException(SceneItem obj, FurnitureObj toFit) {
    super(
      "Accessory : ["
      + (obj != null ? obj.getName() : "")
      + "] on parent : ["
      + (toFit != null ? toFit.getName() : "")
      + "]"
      + " don't have enough place"
    );
  }
}

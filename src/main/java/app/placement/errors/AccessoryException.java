/*
 * Checked exception whose message puts the accessory and parent names in brackets, left empty when
 * either is null, then the reason.
 */
package app.placement.errors;

import app.scene.objects.FurnitureObj;
import app.scene.objects.SceneItem;

@SuppressWarnings("WeakerAccess")
public class AccessoryException extends Exception {
  public AccessoryException(SceneItem obj, FurnitureObj parent, String reason) {
    // The reason follows the closing bracket with no separator, so it should carry its own leading
    // space.
    super(
      "Accessory : ["
      + (obj != null ? obj.getName() : "")
      + "] on parent : ["
      + (parent != null ? parent.getName() : "")
      + "]"
      + reason
    );
  }
}

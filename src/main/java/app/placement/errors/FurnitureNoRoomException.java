/*
 * Checked exception for furniture that found no room. Its message is built from one object's name,
 * with empty brackets when null, or from a whole collection's string form.
 */
package app.placement.errors;

import app.scene.objects.FurnitureObj;

import d.a.e.a.array.InnerArray;

@SuppressWarnings("WeakerAccess")
public class FurnitureNoRoomException extends Exception {
  public FurnitureNoRoomException(FurnitureObj obj) {
    super(
      "Furniture : ["
      + (obj != null ? obj.getName() : "")
      + "]"
      + " don't have enough place"
    );
  }

  /**
   * objs must not be null, since its toString is called directly.
   */
  public FurnitureNoRoomException(InnerArray<FurnitureObj> objs) {
    super(
      "Furniture : "
      + objs.toString()
      + " don't have enough place"
    );
  }
}

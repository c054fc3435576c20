/*
 * Command that removes either one accessory from a furniture or the furniture itself, found by
 * furnitureId in the arranger. With a non-empty accessory name it removes the accessory at
 * anchorId, reports the change through objectChanged, then removes the model. Otherwise it can
 * first rebuild the floor plan placement around this furniture, and then removes the furniture
 * from the controller. It is marked not undoable.
 */
package app.command.edit;

import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import app.collision.obb.ItemSpreader;
import app.command.Command;
import app.layout.arranger.ObjectArranger;
import app.layout.arranger.SceneController;
import app.placement.errors.AccessoryException;
import app.placement.graph.FurnitureNode;
import app.placement.graph.NodeEdge;
import app.scene.objects.FurnitureObj;
import d.a.e.a.array.InnerArray;

/**
 * Removes an accessory from a furniture, or the furniture itself.
 */
public class CmdUnload extends Command {
  public String accessory;
  public long anchorId;
  public long furnitureId;
  public boolean removeAll;

  public CmdUnload(final SceneController manager) {
    super(manager);
    label = "CmdUnload";
    undoable = false;
  }

  @Override
  public void perform() throws UnreferencedObjectException, AccessoryException {
    // Find parent furniture with id
    final SceneController manager = this.manager;
    final FurnitureObj parent = manager.arranger.findById(this.furnitureId);
    // Parameters control
    if (parent == null) throw new UnreferencedObjectException(new StringBuilder("Furniture ID ").append(String.valueOf(this.furnitureId)).append(" does not exist").toString());
    // A null or empty accessory name selects the furniture branch.
    if (accessory != null && !accessory.isEmpty()) {
      final BasicObj model = parent.removeAccessory(accessory, anchorId);
      // A null result means nothing was removed at that anchor; the error is logged and raised,
      // and no change notification is sent.
      if (model == null) {
        Gdx.app.error("Accessory unload error", "No accessory available to be removed from this anchor");
        throw new AccessoryException(null,  parent, "No accessory to remove from this anchor");
      }
      // The change is reported before the model's own remove runs.
      manager.objectChanged (parent, accessory, anchorId, false);
      model.remove();
    } else {
      if (this.removeAll) {
        // Reset the placement graph with this furniture as its only root
        final ObjectArranger a = manager.arranger;
        final ItemSpreader ffpp = a.floorPlan;
        final InnerArray<FurnitureObj> pivotElements = a.objects;
        final FurnitureNode placement = ffpp.placement;
        // Each edge's endpoints and data are cleared before the list is emptied, so the dropped
        // edge objects no longer reference furniture.
        for (final NodeEdge islandLink : placement.edges) {
          islandLink.left = null;
          islandLink.right = null;
          islandLink.data = null;
        }
        placement.edges.clear();
        placement.value = null;
        final InnerArray<FurnitureObj> newRoot = new InnerArray<> (new FurnitureObj[] {parent});
        ffpp.placement.value = newRoot;
        // The spread starts from the furniture's centered position and is given the arranger's
        // object list along with the new single-item root.
        ffpp.tempOffset.set(parent.getCenteredPos());
        ffpp.spreadItems(ffpp.placement, newRoot, pivotElements);
      }
      // Removal comes after spreadItems, so the spread runs while this furniture is still in the
      // controller.
      manager.removeObject(parent);
    }
  }



  @Override
  public void undo() {
  }
}

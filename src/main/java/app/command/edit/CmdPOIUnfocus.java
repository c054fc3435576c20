/*
 * Command that sends a POI_VISIBLE focus event through the POI controller, but only when a group
 * is selected and info is active. Otherwise perform does nothing and raises no exception.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.scene.poi.PoiController;

/**
 * Unfocuses the selected POI.
 */
public class CmdPOIUnfocus extends Command {
  public CmdPOIUnfocus(final SceneController manager) {
    super (manager);
    label = "CmdPOIUnfocus";
  }

  @Override
  public void perform() {
    final SceneController manager = this.manager;
    final PoiController poiController = manager.poiController;
    if (poiController.isGroupSelected () && poiController.isInfoActive ()) {
      poiController.sendFocusEvent (PoiController.PoiState.POI_VISIBLE);
    }
  }



  @Override
  public void undo() {}
}

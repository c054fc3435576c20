/*
 * Command that forwards the POI id, furniture id and visibility flag to the scene controller's
 * selectAll, always passing true as the last argument; undo does nothing.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class CmdConfigPOI extends Command {
  public long poiId;
  public long furnitureId;
  public boolean visible;


  public CmdConfigPOI (final SceneController manager) {
    super (manager);
    label = "CmdConfigPOI";
  }

  @Override
  public void perform() {
    manager.selectAll (poiId, furnitureId, visible, true);
  }


  @Override
  public void undo () {
  }
}

/*
 * Command that assigns its mode field to the quality of the MapController singleton. A null mode
 * is stored as is, and undo does nothing.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.poi.map.MapController;

/**
 * Sets the quality of the map controller.
 */
public class CmdSetCameraMode extends Command {
  public MapController.Quality mode;

  public CmdSetCameraMode (final SceneController c) {
    super (c);
  }


  @Override
  public void perform() {
    MapController.getInstance ().quality = mode;
  }



  @Override
  public void undo() {}
}

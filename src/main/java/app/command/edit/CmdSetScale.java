/*
 * Command that stores scale in the static CameraFocusController.zoomSpeed, which is shared by
 * every focus controller; undo does nothing.
 */
package app.command.edit;

import app.camera.trackball.CameraFocusController;
import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Sets the global camera scale value.
 */
public class CmdSetScale extends Command {
  public float scale;


  public CmdSetScale (final SceneController c) {
    super (c);
  }



  @Override
  public void perform() {
    CameraFocusController.zoomSpeed = scale;
  }


  @Override
  public void undo() {}
}

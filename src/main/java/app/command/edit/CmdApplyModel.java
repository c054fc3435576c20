/*
 * Command that hands its public model field to the scene controller's setQuality on perform. Undo
 * does nothing, so the previous quality is not restored.
 */
package app.command.edit;

import app.camera.trackball.TrackballCameraController.Precision;
import app.command.Command;
import app.layout.arranger.SceneController;

public class CmdApplyModel extends Command {
  public Precision model;

  public CmdApplyModel(final SceneController manager) {
    super (manager);
  }


  @Override
  public void perform() {
    manager.setQuality (model);
  }




  @Override
  public void undo() {}
}

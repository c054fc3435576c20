/*
 * Command that assigns its camera settings to the focusTarget of the scene controller's focus
 * controller.
 */
package app.command.edit;

import app.camera.trackball.CameraFocusController;
import app.camera.trackball.OrbitCameraController.CameraSettings;
import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Hands the camera settings to the camera controller, if there is one.
 */
public class CmdSetSceneConfig extends Command {
  public CameraSettings config;

  public CmdSetSceneConfig(final SceneController c) {
    super(c);
  }



  @Override
  public void perform() {
    final SceneController manager = this.manager;
    final CameraSettings config = this.config;
    final CameraFocusController cameraController = manager.focusController;
    // With no focus controller the command does nothing rather than failing. A null config is
    // assigned as is, and undo does not restore the earlier target.
    if (cameraController != null) cameraController.focusTarget = config;
  }



  @Override
  public void undo() {}
}

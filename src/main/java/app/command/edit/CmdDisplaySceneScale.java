package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Shows or hides the scene scale; undo sets the opposite value.
 */
public class CmdDisplaySceneScale extends Command {
  public boolean scale;

  public CmdDisplaySceneScale(final SceneController c) {
    super(c);
    label = "CmdDisplaySceneScale";
  }

  /**
   * Undo sets the opposite visibility, not the earlier one.
   */
  @Override
  public void undo() {
    manager.cameraController.focusController.setLabelsVisible(!scale);
  }


  @Override
  public void perform() {
    manager.cameraController.focusController.setLabelsVisible(scale);
  }

}

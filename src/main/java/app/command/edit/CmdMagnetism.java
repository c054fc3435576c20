/*
 * Command that writes its enabled flag to the static SceneController.magnetismEnabled, shared by
 * all controllers; undo leaves the value unchanged.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Enables or disables magnetism.
 */
public class CmdMagnetism extends Command {
  public boolean enabled;

  public CmdMagnetism(final SceneController c) {
    super(c);
    label = "Command Magnetism";
  }



  @Override
  public void perform() {
    SceneController.magnetismEnabled = enabled;
  }


  @Override
  public void undo() {
  }

}

/*
 * Command that copies enabled into the controller's active field; undo does nothing, so the
 * previous value is not restored.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Enables or disables multi selection.
 */
public class CmdMultiSelection extends Command {
  public boolean enabled;

  public CmdMultiSelection(final SceneController c) {
    super(c);
    label = "Command MultiSelection";
  }

  @Override
  public void perform() {
    manager.active = enabled;
  }


  @Override
  public void undo() {}
}

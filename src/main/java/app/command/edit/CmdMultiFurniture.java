/*
 * Command that passes enabled to the controller's setMultiFurniture. Undo passes the negation,
 * which restores the earlier state only if that state was the opposite of enabled.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Activates multi furniture mode; undo sets the opposite value.
 */
public class CmdMultiFurniture extends Command {
  public boolean enabled;

  public CmdMultiFurniture(final SceneController manager) {
    super (manager);
    label = "CmdMultiFurniture";
  }


  @Override
  public void undo() {
    manager.setMultiFurniture(!enabled);
  }


  @Override
  public void perform() {
    manager.setMultiFurniture(enabled);
  }

}

package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Sets the animation flag of the POI controller; undo sets the opposite value.
 */
public class CmdDisablePOIMobility extends Command {
  public boolean disabled;

  public CmdDisablePOIMobility (final SceneController c) {
    super (c);
    label = "CmdDisablePOIMobility";
  }

  @Override
  public void perform() {
    // The flag is copied as given, so true here sets useAnimation to true.
    manager.poiController.useAnimation = disabled;
  }

  @Override
  public void undo() {
    // Undo sets the opposite of disabled, not the earlier value.
    manager.poiController.useAnimation = !disabled;
  }
}

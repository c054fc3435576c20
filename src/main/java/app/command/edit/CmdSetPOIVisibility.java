/*
 * Command that copies visible into the isVisible flag of the arranger's highlighter. Undo leaves
 * the flag unchanged, so the previous visibility is not restored.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Sets the visibility flag of the arranger's highlighter.
 */
public class CmdSetPOIVisibility extends Command {
  public boolean visible;

  public CmdSetPOIVisibility(final SceneController c) {
    super(c);
  }



  @Override
  public void perform() {
    manager.arranger.highlighter.isVisible = visible;
  }

  @Override
  public void undo() {
  }
}

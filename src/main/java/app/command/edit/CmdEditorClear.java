/*
 * Command whose perform calls clear on the controller's editor screen and whose undo calls restore
 * on it, so undo is meant to follow a prior perform.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Clears the editor; undo restores it.
 */
public class CmdEditorClear extends Command {
  public CmdEditorClear (final SceneController c) {
    super (c);
    label = "CmdEditorClear";
  }


  @Override
  public void undo() {
    manager.editorScreen.restore ();
  }

  @Override
  public void perform() {
    manager.editorScreen.clear ();
  }

}

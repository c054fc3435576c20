/*
 * Command that sets the touch draw controller's mask flag to true; perform and undo both set it to
 * true, so the flag stays enabled either way.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Command setting the editor's mask flag.
 */
public class EditorGetMaskCommand extends Command {

    public EditorGetMaskCommand(SceneController manager) {
        super(manager);
        label = "CmdEditorGetMask";
    }

    @Override public void undo() {
        manager.touchDrawController.maskEnabled = true;
    }

    @Override public void perform() {
        manager.touchDrawController.maskEnabled = true;
    }

}

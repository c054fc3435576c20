/*
 * Command whose perform steps the editor screen's polygon history back and whose undo steps it
 * forward.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class EditorRedoCommand extends Command {

    public EditorRedoCommand(SceneController manager) {
        super(manager);
        label = "CmdEditorRedo";
    }

    @Override public void undo() {
        manager.editorScreen.redo();
    }

    @Override public void perform() {
        manager.editorScreen.undo();
    }

}

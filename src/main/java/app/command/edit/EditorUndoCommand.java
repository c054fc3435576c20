/*
 * Command whose perform steps the editor screen's polygon history forward and whose undo steps it
 * back.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class EditorUndoCommand extends Command {

    public EditorUndoCommand(SceneController manager) {
        super(manager);
        label = "CmdEditorUndo";
    }

    @Override public void undo() {
        manager.editorScreen.undo();
    }

    @Override public void perform() {
        manager.editorScreen.redo();
    }

}

/*
 * Command that puts a pixmap into the editor screen as its texture and then loads the polygon
 * encoded in path. Undo does nothing.
 */
package app.command.edit;

import com.badlogic.gdx.graphics.Pixmap;

import app.command.Command;
import app.draw.canvas.AbstractEditorScreen;
import app.layout.arranger.SceneController;

/**
 * Command loading a texture and a polygon into the editor.
 */
public class EditorLoadCommand extends Command {

    public Pixmap pixmap;
    public String path;

    public EditorLoadCommand(SceneController manager) {
        super(manager);
        label = "CmdEditorLoad";
    }

    @Override public void undo() {}

    @Override public void perform() {
        final AbstractEditorScreen editor = manager.editorScreen;
        // setTexture needs an existing stage; loadFromString then skips its work when path is null
        // or empty.
        editor.setTexture(pixmap);
        editor.loadFromString(path);
    }

}

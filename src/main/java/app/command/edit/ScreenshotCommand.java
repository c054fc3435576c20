package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.render.overlay.BasePresenter;

/**
 * Command not undoable creating a snapshot
 */
public class ScreenshotCommand extends Command {

    public ScreenshotCommand(SceneController manager) {
        super(manager);
        label = "CmdScreenshot";
        undoable = false; // never call undo()
    }


    @Override public void undo() {}


    /** Request a capture of the next GL frame. */
    @Override public void perform() {
        BasePresenter p = manager.touchDispatcher;
        p.pixmapDirty = p.state.visible;
    }

}

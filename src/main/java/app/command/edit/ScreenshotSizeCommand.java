package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

/**
 * Command not undoable setting the screenshot size
 */
public class ScreenshotSizeCommand extends Command {

    public int width;
    public int height;

    public ScreenshotSizeCommand(SceneController manager) {
        super(manager);
        label = "CmdScreenshotSize";
        undoable = false; // never call undo()
    }

    @Override public void undo() {}

    /** Passes the requested screenshot size on. */
    @Override public void perform() {
        manager.touchDispatcher.onSizeChanged(width, height);
    }

}

/*
 * Undoes the most recent command on click when the queue records undo history. A cancelled command
 * is moved to the redo stack for RedoListener. A failure is logged and reported, and the command
 * is lost from both stacks.
 */
package app.editor.toolbar;

import app.command.Command;
import app.command.CommandFactory;
import app.command.CommandQueue;
import app.placement.errors.ErrorReporter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class UndoListener extends ClickListener {

  public UndoListener(Toolbar toolbar, int button) {
    super(button);
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    CommandQueue queue = CommandFactory.instance.queue;
    if (queue.recordUndo && !queue.undoStack.isEmpty()) {
      // Popped before cancel runs, so a failed cancel does not leave the command on the undo
      // stack.
      Command cmd = queue.undoStack.pop();
      try {
        cmd.cancel(queue.debug);
        if (queue.debug) {
          Gdx.app.debug("UNDO:", cmd.toString());
        }
        // Only a command whose cancel returned normally can be redone.
        queue.redoStack.add(cmd);

      } catch (RuntimeException e1) {
        Gdx.app.error("[UNDO] Flush error : ", e1.getMessage());
        Gdx.app.error("[UDNO] Failed to execute command : ", cmd.toString());
        ErrorReporter.report(e1);
      }

    } else {
      if (queue.debug) {
        Gdx.app.debug("UNDO:", "empty");
      }
    }
  }
}

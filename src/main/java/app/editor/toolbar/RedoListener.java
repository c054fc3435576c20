/*
 * Redoes the most recent undone command on click, provided the queue records undo history. A
 * command that executes moves onto the undo stack. On a listed failure it is logged and reported
 * but goes back onto neither stack.
 */
package app.editor.toolbar;

import app.command.Command;
import app.command.CommandFactory;
import app.command.CommandQueue;
import app.placement.errors.AccessoryException;
import app.placement.errors.AccessoryNoRoomException;
import app.placement.errors.ErrorReporter;
import app.placement.errors.FurnitureNoRoomException;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;


public class RedoListener
    extends ClickListener {

  public RedoListener(Toolbar toolbar, int button) {
    super(button);
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    CommandQueue queue = CommandFactory.instance.queue;
    // Both conditions must hold; with recording off, a non-empty redo stack is left untouched and
    // only the debug "empty" line is logged.
    if (queue.recordUndo && !queue.redoStack.isEmpty()) {
      // The command is popped before it executes, so if it throws it has already left the redo
      // stack.
      Command cmd = queue.redoStack.pop();
      try {
        cmd.execute(queue.debug);
        if (queue.debug) {
          Gdx.app.debug("REDO:", cmd.toString());
        }
        // Reached only if execute returned normally, which keeps the undo stack to commands that
        // did run.
        queue.undoStack.add(cmd);

      } catch (GdxRuntimeException
               | UnreferencedObjectException
               | AccessoryException
               | AccessoryNoRoomException
               | FurnitureNoRoomException e1) {
        // Only these five exception types are caught; any other exception leaves clicked with the
        // command already popped.
        Gdx.app.error("[REDO] Flush error : ", e1.getMessage());
        Gdx.app.error("[REDO] Failed to execute command : ", cmd.toString());
        e1.printStackTrace();
        ErrorReporter.report(e1);
      }

    } else {
      if (queue.debug) {
        Gdx.app.debug("REDO:", "empty");
      }
    }
  }
}

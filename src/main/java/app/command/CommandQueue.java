/*
 * Holds commands waiting to run and runs them when flush is called through the camera listener
 * interface; the other listener callbacks do nothing. A command waits one flush per unit of
 * priority and then executes once. When recording is on, undoable commands are pushed on a bounded
 * undo stack.
 */
package app.command;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import app.layout.arranger.CameraListener;
import app.placement.errors.AccessoryException;
import app.placement.errors.AccessoryNoRoomException;
import app.placement.errors.ErrorReporter;
import app.placement.errors.FurnitureNoRoomException;

import java.io.FileNotFoundException;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Queue of pending commands, with undo / redo stacks.
 */
public class CommandQueue implements CameraListener {

	public final LinkedBlockingDeque<Command> pending = new LinkedBlockingDeque<>();

	public final Stack<Command> undoStack = new Stack<>();
	public final Stack<Command> redoStack = new Stack<>();
	public boolean recordUndo;
	public boolean debug;

	/**
	 * Null is ignored; any new command empties the redo stack, so nothing can be redone after new
	 * work is queued.
	 */
	public void enqueue(Command command) {
		if (command != null) {
			this.pending.add(command);

			this.redoStack.clear();
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onDismiss(boolean dismiss) {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	/**
	 * Runs, in queue order, the commands whose priority has reached zero; the
	 * others get their priority decremented and are queued again.
	 */
	@Override
	public void flush() {
		// Commands that are not yet due go to a side deque and are appended back only after the
		// loop, so no command is taken twice in one flush.
		LinkedBlockingDeque<Command> defered = new LinkedBlockingDeque<>();
		while (!this.pending.isEmpty()) {
			Command c = this.pending.removeFirst();
			if (c.getPriority() == 0) {

				// A due command that is already done is dropped: it has been removed and is not
				// queued again.
				if (!c.isDone()) {

					try {
						// commands may rethrow a FileNotFoundException unchecked
						if (false) {
							throw (FileNotFoundException) null;
						}

						c.execute(this.debug);
						if (this.recordUndo && c.undoable) {

							this.undoStack.add(c);
							this.undoStack.trimToSize();

							// The undo stack is kept to 20 entries; the oldest ones, at the
							// bottom, are dropped.
							while (undoCount() > 20) {
								this.undoStack.remove(0);
								this.undoStack.trimToSize();
							}
						}

						if (this.debug)
							Gdx.app.debug("DO:", c.toString());
					} catch (GdxRuntimeException | UnreferencedObjectException | FileNotFoundException
							| AccessoryException | AccessoryNoRoomException | FurnitureNoRoomException e) {
						// The listed errors are logged and reported, and the flush goes on with
						// the next command; the failed command is not queued again.
						Gdx.app.error("Command Flush", "[DO] error : " + e.getMessage() + " on command : "
								+ c.toString());

						e.printStackTrace();
						ErrorReporter.report(e);
					}
				}
			} else {
				c.priority = c.getPriority() - 1;
				defered.add(c);
			}
		}

		while (!defered.isEmpty()) {
			this.pending.add(defered.removeFirst());
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onReset() {
	}


	@Override
	public void init() {

	}

	@Override
	public void resize(int width, int height) {
	}



	public int undoCount() {
		this.undoStack.trimToSize();
		return this.undoStack.size();
	}

}

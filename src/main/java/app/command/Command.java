/*
 * Base class for queued commands. execute runs perform, then each child not yet done, and reports
 * to one-shot success or error listeners; cancel rolls a command and its children back through
 * undo. A failure during execute either goes to the error listener, with a rollback when the
 * command is undoable, or propagates to the caller.
 */
package app.command;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import app.command.MaterialUtils.CompletionListener;
import app.command.MaterialUtils.ErrorListener;
import app.layout.arranger.SceneController;
import app.placement.errors.AccessoryException;
import app.placement.errors.AccessoryNoRoomException;
import app.placement.errors.FurnitureNoRoomException;

/**
 * Base class of the commands run by the command queue.
 * 
 */

public abstract class Command
{

    public int priority;
    public CompletionListener onSuccess;
    public ErrorListener onError;

    public final SceneController manager;
    public final Array<Command> children = new Array<>();
    public boolean done;
    public String label = "";
    public boolean undoable = true;

    public Command(SceneController m)
    {
        manager = m;
        label = "abstract";
    }

    public abstract void perform() throws
        UnreferencedObjectException,
        AccessoryException,
        AccessoryNoRoomException,
        FurnitureNoRoomException;
    public abstract void undo();

    /**
     * Undoes this command first, then each child in list order; any exception from an undo is
     * logged and swallowed so the remaining children are still undone.
     */
    public void cancel(boolean debug)
    {
        try
        {
            undo();
        }
        catch (Exception e)
        {
            Gdx.app.error("Cancel", e.getMessage());
        }

        for (Command c : this.children)
        {
            try
            {
                c.undo();
            }
            catch (Exception e)
            {
                Gdx.app.error("Cancel", e.getMessage());
            }
            if (debug)
                c.log();
        }
    }

    public void execute(boolean debug)
        throws UnreferencedObjectException, AccessoryException,
            AccessoryNoRoomException, FurnitureNoRoomException
    {
        try
        {
            perform();
            for (Command c : this.children)
            {

                // Children already marked done are skipped rather than performed again.
                if (!c.done)
                {
                    c.perform();
                    if (debug)
                        c.log();
                };
            
            }

            // Each listener is cleared after its single call, so a later execute will not notify
            // it again.
            if (this.onSuccess != null)
            {
                onSuccess.onComplete();
                onSuccess = null;
            }
        }
        catch (Exception e)
        {

            if (this.onError != null)
            {
                onError.onError(e);
                onError = null;
                // Rollback happens only when an error listener was set; without one, the exception
                // goes up unchanged and nothing is undone here.
                if (this.undoable)
                    this.cancel(true);
            }
            else
                throw e;
        }

    }

    public int getPriority()
    {
        return this.priority;
    }


    public boolean isDone()
    {
        return this.done;
    }


    public void log()
    {
        Gdx.app.log("INFO", toString() + (this.done ? "[D]" : ""));
    }

    @Override
    public String toString()
    {
        return "Command : " + label;
    }

}

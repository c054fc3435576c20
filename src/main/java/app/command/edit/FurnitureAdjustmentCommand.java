/*
 * Passes adjustable to updateInteractionMode on perform and its negation on undo, so undo assumes
 * the mode was the opposite before perform.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class FurnitureAdjustmentCommand extends Command
{
	public boolean adjustable;
	
	public FurnitureAdjustmentCommand(SceneController manager)
	{
		super(manager);
		label = "CmdEnableFurnitureAdjustement";
	}
	
	@Override
	public void undo()
	{
		manager.updateInteractionMode(!adjustable);
	}

	@Override
	public void perform()
	{
		manager.updateInteractionMode(adjustable);
	}
}

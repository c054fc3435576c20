/*
 * Sets the arranger room's enabled flag from enabled; undo is empty, so switching back needs a
 * second command with the opposite value.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class DimensionBoxOrientationCommand extends Command
{
	public boolean enabled;

	public DimensionBoxOrientationCommand(SceneController manager)
	{
		super(manager);
		label = "CmdEnableDimensionBoxOrientation";
	}

	/**
	 * @see Command#perform()
	 */
	@Override
	public void perform()
	{
		manager.arranger.room.enabled = enabled;
	}

	/**
	 * @see Command#undo()
	 */
	@Override
	public void undo()
	{
	}

}

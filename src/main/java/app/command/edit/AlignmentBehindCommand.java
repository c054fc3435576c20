/*
 * Copies the behind flag into the static SceneController.alignBehindEnabled setting when
 * performed; undo is empty, so the earlier value is not restored.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class AlignmentBehindCommand extends Command
{
	
	public boolean behind;

	public AlignmentBehindCommand(SceneController manager)
	{
		super(manager);
		label = "Command Alignment Behind";
	}

	@Override
	public void perform()
	{
		SceneController.alignBehindEnabled = behind;
	}

	@Override
	public void undo()
	{

	}



}

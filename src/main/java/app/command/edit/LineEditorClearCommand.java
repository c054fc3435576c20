/*
 * Clears the manager's editor screen when performed; undo is empty, so the cleared content is not
 * restored.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class LineEditorClearCommand extends Command
{
	
	public LineEditorClearCommand(SceneController manager)
	{
		super(manager);
		label = "CmdLineEditorClear";
	}

	@Override
	public void perform()
	{
		manager.editorScreen.clear();
	}
	
	@Override
	public void undo()
	{

	}
}

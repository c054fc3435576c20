/*
 * Sets the poi controller's hasInnerBoxes flag from shadowEnabled; no label is assigned and undo
 * does nothing.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class ShadowCommand extends Command
{
	public boolean shadowEnabled;
	
	
	public ShadowCommand(SceneController manager)
	{
		super(manager);
		
	}

	@Override
	public void perform()
	{
		manager.poiController.hasInnerBoxes = shadowEnabled;
	}

	@Override
	public void undo()
	{

	}

}

/*
 * Stores scale in the static SceneSettings.scale, which everything reading scene settings shares;
 * undo keeps no earlier value.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.render.scene2.SceneSettings;

public class SelectionScaleCommand extends Command
{
	public float scale;
	
	public SelectionScaleCommand(SceneController manager)
	{
		super(manager);
		label = "CmdSelectionScale";
	}
	
	@Override
	public void perform()
	{
		SceneSettings.scale = scale;
	}
	
	@Override
	public void undo()
	{
		
	}
}

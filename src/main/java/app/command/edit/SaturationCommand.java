/*
 * Writes saturation into the map controller singleton's highScale field when performed; undo is
 * empty and the earlier value is not kept.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.poi.map.MapController;

public class SaturationCommand extends Command
{
	public float saturation;

	public SaturationCommand(SceneController manager)
	{
		super(manager);
		label = "CmdSetSaturation";
	}
	
	
	@Override
	public void perform()
	{	
		MapController.getInstance().highScale = saturation;		
	}
	
	

	@Override
	public void undo()
	{

	}

}

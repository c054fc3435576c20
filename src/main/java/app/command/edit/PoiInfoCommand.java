/*
 * Passes poiId and poiVisible to setSelectionDimensions, then sets the arranger tracker's
 * visibility to the same flag; undo does nothing.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class PoiInfoCommand extends Command
{
	public long poiId;
	public boolean poiVisible;
	
	public PoiInfoCommand(SceneController manager)
	{
		super(manager);
		label = "CmdInfoPOI";
	}
	
	@Override
	public void perform()
	{
		manager.setSelectionDimensions(poiId, poiVisible);
		
		manager.arranger.tracker.isVisible = poiVisible;
	}
	
	@Override
	public void undo()
	{
		
	}
}

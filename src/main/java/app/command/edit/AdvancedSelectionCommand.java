package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.poi.map.MapController;
import app.render.scene2.SceneSettings;

/**
 * Advanced selection mode command :
 * When enabled, switches to MESH MODE.
 * Otherwise switches to BOX MODE, unless MESH MODE is the current mode.
 */
public class AdvancedSelectionCommand extends Command
{

	public boolean meshMode = false;
	
	public AdvancedSelectionCommand(SceneController manager)
	{
		super(manager);
		label = "CmdAdvancedSelection";
	}
	
	@Override
	public void undo()
	{
	}	

	@Override
	public void perform()
	{
		if (meshMode)
			MapController.setRenderMode(SceneSettings.RenderMode.MESH_MODE);
		else
		{
			if (SceneSettings.renderMode != SceneSettings.RenderMode.MESH_MODE)
				MapController.setRenderMode(SceneSettings.RenderMode.BOX_MODE);
		
		}
		
	}
}

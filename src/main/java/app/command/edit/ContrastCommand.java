/*
 * Writes contrast into the map controller singleton's lowScale field when performed; undo is
 * empty.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.poi.map.MapController;

public class ContrastCommand extends Command
{
	public float contrast;

	public ContrastCommand(SceneController manager)
	{
		super(manager);
		label = "CmdSetContrast";
	}
	
	
	@Override
	public void perform()
	{	
		MapController.getInstance().lowScale = contrast;		
	}
	
	
	@Override
	public String toString()
	{
		// Example: a contrast of 1.5 gives the base text followed by " [1.5 ]".
		StringBuilder buff = new StringBuilder(50).append(super.toString());
		buff.append(" [").append(contrast).append(" ]");
		return buff.toString();
	}

	@Override
	public void undo()
	{

	}

}

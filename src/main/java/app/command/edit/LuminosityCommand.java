/*
 * Sets all three components of the map controller singleton's ambientColor to luminosity, e.g. 0.6
 * gives (0.6, 0.6, 0.6), and toString appends the value; undo is empty.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.poi.map.MapController;
import app.math.vector.vec3.Vector32;

public class LuminosityCommand extends Command
{
	public float luminosity;
	
	public LuminosityCommand(SceneController manager)
	{
		super(manager);
		label = "CmdSetLuminosity";
	}
	
	@Override
	public void perform()
	{	
		Vector32 ambientColor = MapController.getInstance().ambientColor;
		ambientColor.x = luminosity;
		ambientColor.y = luminosity;
		ambientColor.z = luminosity;
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder(50).append(super.toString());
		buff.append(" [").append(luminosity).append(" ]");
		return buff.toString();
	}
	
	@Override
	public void undo()
	{
		
	}
}

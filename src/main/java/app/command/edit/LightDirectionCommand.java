/*
 * Copies direction's components into the map controller singleton's cameraOffset vector, and
 * toString appends the vector's text in brackets; undo is empty.
 */
package app.command.edit;

import com.badlogic.gdx.math.Vector3;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.poi.map.MapController;
import app.math.vector.vec3.Vector32;

public class LightDirectionCommand extends Command
{
	public Vector3 direction;
	
	public LightDirectionCommand(SceneController manager)
	{
		super(manager);
		label = "CmdSetLightDirection";
	}
	
	@Override
	public void perform()
	{	
		// Components are copied one by one into the existing vector, so later edits to direction
		// do not reach the map; direction must be non-null.
		float x = direction.x;
		float y = direction.y;
		float z = direction.z;
		Vector32 lightDirection = MapController.getInstance().cameraOffset;
		lightDirection.x = x;
		lightDirection.y = y;
		lightDirection.z = z;
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder(50).append(super.toString());
		buff.append(" [").append(direction.toString()).append(" ]");
		return buff.toString();
	}
	
	@Override
	public void undo()
	{	
		
	}
}

/*
 * Finds a furniture object by id through the arranger and asks it to create blending-usage
 * attributes for materialId from the transparent and opaque flags; undo does nothing.
 */
package app.command.edit;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.scene.objects.FurnitureObj;
import scene.material2.MaterialUsage;

public class OpacityCommand extends Command
{
	public long furnitureId;
	public long materialId;
	public boolean opaque;
	public boolean transparent;
	
	public OpacityCommand(SceneController manager)
	{
		super(manager);
		label = "CmdSetOpacity";
	}
	
	@Override
	public void perform()throws UnreferencedObjectException
	{
		FurnitureObj obj = manager.arranger.findById(furnitureId);
		// An unknown furniture id throws UnreferencedObjectException naming that id, instead of
		// being silently ignored.
		if (obj == null)
			throw new UnreferencedObjectException("Furniture ID " + furnitureId + " does not exist");
			
		obj.createAttributes(materialId, transparent, MaterialUsage.BLENDING_USAGE, opaque);
	}
	
	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder(50).append(super.toString());
		// Example: opaque true, ids 7 and 3, and transparent false give the base text then "
		// [true|7|3|false ]".
		buff.append(" [").append(opaque?"true":"false").append("|");
		buff.append(furnitureId).append("|");
		buff.append(materialId).append("|");
		buff.append(transparent?"true":"false").append(" ]");
		return buff.toString();
	}
	
	@Override
	public void undo()
	{
		
	}
}

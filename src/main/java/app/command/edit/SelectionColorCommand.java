/*
 * Passes color to copyFrom on the static SceneSettings.backgroundColor instead of reassigning that
 * field; undo is empty.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.math.vector.vec4.Color2;
import app.render.scene2.SceneSettings;

public class SelectionColorCommand extends Command
{
	public Color2 color;
	
	public SelectionColorCommand(SceneController manager)
	{
		super(manager);
		label = "CmdSelectionColor";
	}
	
	@Override
	public void perform()
	{
		SceneSettings.backgroundColor.copyFrom(color);
	}
	
	@Override
	public void undo()
	{
		
	}
}

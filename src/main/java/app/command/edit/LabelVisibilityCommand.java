/*
 * Sets labelVisible on the move, rotate and up gizmo tools of the manager's touch controller,
 * skipping any tool that is null. The label is the class's fully qualified name, and undo does
 * nothing.
 */
package app.command.edit;

import app.command.Command;
import app.editor.tools.BaseTool;
import app.layout.arranger.SceneController;
import app.scene.touch.TouchController;

public class LabelVisibilityCommand extends Command
{
	public boolean visible;
	
	public LabelVisibilityCommand(SceneController manager)
	{
		super(manager);
		label = LabelVisibilityCommand.class.getName();
	}
	
	@Override
	public void perform()
	{
		// Without a touch controller none of the three tools is changed.
		TouchController touchController = manager.gizmoController;
		if (touchController != null)
		{
			BaseTool primaryTool = touchController.moveGizmo;
			if (primaryTool != null)
				primaryTool.labelVisible = visible;
			BaseTool secondaryTool = touchController.rotateGizmo;
			if (secondaryTool != null)
				secondaryTool.labelVisible = visible;
			BaseTool tertiaryTool = touchController.upGizmo;
			if (tertiaryTool != null)
				tertiaryTool.labelVisible = visible;
		}
	}

	@Override
	public void undo()
	{	
	}
	
}

/*
 * Sets obbCollision on the manager's focus controller to collisionEnabled, and does nothing when
 * there is no focus controller; undo never restores the earlier value.
 */
package app.command.edit;

import app.camera.trackball.CameraFocusController;
import app.command.Command;
import app.layout.arranger.SceneController;

public class CameraCollisionCommand extends Command
{
	public boolean collisionEnabled;
	
	public CameraCollisionCommand(SceneController manager)
	{
		super(manager);
		label = "CmdSetCameraCollision";
	}
	
	@Override
	public void perform()
	{
		CameraFocusController cameraFocus = manager.focusController;
		if (cameraFocus != null)
		{
			cameraFocus.obbCollision = collisionEnabled;
		}
	}

	@Override
	public void undo()
	{
		
	}
}

/*
 * Sets the static CameraInputHandler.FOV_SCALE to fovFactor, then asks the camera controller to
 * update its field of view; the camera controller must be set.
 */
package app.command.edit;

import app.camera.trackball.CameraInputHandler;
import app.command.Command;
import app.layout.arranger.SceneController;

public class FovFactorCommand extends Command
{
	public int fovFactor;

	public FovFactorCommand(SceneController manager)
	{
		super(manager);
		label = "CmdSetFOVFactor";
	}

	@Override
	public void perform()
	{
		CameraInputHandler.FOV_SCALE = fovFactor;
		manager.cameraController.updateFieldOfView();
	}

	@Override
	public void undo()
	{

	}

}

/*
 * Stores the chosen damping level on the scene controller. Only in RENDER_MODE_VIEWER is it also
 * pushed straight to the orbit tweener; in other modes the stored field is all that changes.
 */
package app.command.edit;

import app.camera.trackball.OrbitCameraController;
import app.command.Command;
import app.layout.arranger.SceneController;
import app.ar.camera.RenderModeHolder;

public class CameraConfigCommand extends Command
{
	public OrbitCameraController.DampingLevel cameraConfig;

	public CameraConfigCommand(SceneController manager)
	{
		super(manager);
	}

	@Override
	public void perform()
	{
		manager.dampingLevel = cameraConfig;
			RenderModeHolder.RenderMode renderMode = manager.renderModeHolder.mode;
			if(renderMode == RenderModeHolder.RenderMode.RENDER_MODE_VIEWER)
			{
				manager.cameraController.trackballManipulator.tweener.setDampingLevel(cameraConfig);
			}

	}



	@Override
	public void undo()
	{

	}
}

/*
 * Stores zoomLevel as the manager's cameraTime and, when a camera controller and trackball
 * manipulator exist, passes it on as the auto-rotate delay; undo does nothing.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class ZoomCommand extends Command
{
	public float zoomLevel;

	public ZoomCommand(SceneController manager)
	{
		super(manager);
	}

	@Override
	public void perform()
	{
		manager.cameraTime = zoomLevel;
		if(manager.cameraController != null && manager.cameraController.trackballManipulator != null){
			manager.cameraController.trackballManipulator.setAutoRotateDelay(manager.cameraTime);
		}
	}

	@Override
	public void undo()
	{

	}

}

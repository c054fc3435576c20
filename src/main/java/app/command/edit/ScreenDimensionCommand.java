/*
 * Hands three screen rectangles to the point-of-interest controller and to the arranger's screen
 * layout, then offsets the dimension label from the poi rectangle. The focus controller must be
 * set.
 */
package app.command.edit;

import com.badlogic.gdx.math.Rectangle;

import app.camera.trackball.CameraFocusController;
import app.command.Command;
import app.render.overlay.DimensionLabel;
import app.layout.arranger.SceneController;
import app.scene.poi.PoiController;

public class ScreenDimensionCommand extends Command
{


	public Rectangle screenRect;
	public Rectangle fullRect;
	public Rectangle poiRect;

	public ScreenDimensionCommand(SceneController manager) 
	{
		super(manager);
		label = "Screen Dimension";

	}


	@Override
	public void perform() 
	{
		manager.poiController.focusBounds = screenRect;
		manager.arranger.screenLayout.setScreenRect(screenRect);

		manager.poiController.visibleBounds = fullRect;
		manager.arranger.screenLayout.setFullRect(fullRect);

		PoiController poiController = manager.poiController;

		poiController.defaultBounds = poiRect;
		// In POI_FOCUS, activeBounds is left alone so the current focus area is kept; otherwise it
		// copies the new default values through set instead of sharing the rectangle.
		if (poiController.poiState != PoiController.PoiState.POI_FOCUS)
		{
			poiController.activeBounds.set(poiController.defaultBounds);
		}

		manager.arranger.screenLayout.setPoiRect(poiRect);

		CameraFocusController cameraFocus = manager.focusController;

		DimensionLabel dimensionLabel = cameraFocus.dimensionLabel;
		if (dimensionLabel != null)
		{
			// Example: a poi rectangle with y 100 gives a label offset of 120; the labels are
			// refreshed only when they are already visible.
			dimensionLabel.labelOffset = poiRect.y + 20;
			if(dimensionLabel.getVisibility()){
				cameraFocus.dimensionLabel.updateLabels(null);
			}
		}

	}


	@Override
	public void undo() 
	{

	}

}

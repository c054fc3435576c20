/*
 * Handles the delete button: a press of pointer 0 outside DELETE mode sends a DELETE action to the
 * focused node, clears the editor's refresh state and focus, and may mark or hide the parent
 * SceneItem. Release always returns the menu to FREE, so delete acts on each press instead of
 * staying selected.
 */
package app.accessory;

import app.scene.objects.BasePoint;
import app.scene.objects.SceneItem;
import app.scene.poi.PoiController;
import app.selection.PickingProcessor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

public class DeleteListener extends InputListener {
	public final AccessoryMenu menu;

	public DeleteListener(AccessoryMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public boolean touchDown(InputEvent event, float x,
			float y, int pointer, int button) {
		if (pointer == 0) {
			if (menu.mode != AccessoryMenu.Mode.DELETE) {
				menu.setMode(AccessoryMenu.Mode.DELETE);
				PoiController poiController = menu.editor;
				if (poiController.selectedNode != null) {
					// The action is sent before setFocus(null), while the node is still focused.
					poiController.sendFocusAction(PickingProcessor.Action.DELETE);
					poiController.clearRefresh();
					poiController.setFocus((BasePoint)null);
					// The exact class comparison excludes subclasses of SceneItem, and the parent
					// must be shown.
					if(poiController.selectedNode.getParent() != null
							&& poiController.selectedNode.getParent().getClass() == SceneItem.class
							&& !poiController.selectedNode.getParent().hidden){
						((SceneItem)poiController.selectedNode.getParent()).needsRefresh = true;
						// If any other SceneItem child of the parent is not visible, the parent
						// hides its representation; the loop stops at the first such child.
						for (BasicObj child : poiController.selectedNode.getParent().getChildren()) {
							if (child instanceof SceneItem) {
							if(child != poiController.selectedNode && !((SceneItem) child).visible){
								((SceneItem)poiController.selectedNode.getParent()).hideRepresentation(); break;
							}
						}}
					}
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void touchUp(InputEvent event, float x,
			float y, int pointer, int button) {
		if (pointer == 0) {
			menu.setMode(AccessoryMenu.Mode.FREE);
		} else {
			event.cancel();
		}
	}
}

/*
 * Rotates the selected node by 90 degrees on each press of the rotate button and records the
 * result in the session history. The button is checked only while it is pressed, and the menu's
 * mode is left unchanged. After rotating, the listener marks the root parent's accessories,
 * animates items, emits a PositionSnapshot and updates the focus bounds.
 */
package app.accessory;

import app.collision.obb.OrientedBoundingBox;
import app.layout.arranger.ObjectArranger.PositionSnapshot;
import app.scene.poi.PoiController;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.util.HashMap;
import java.util.Map;

public class RotateListener extends InputListener {
	public final AccessoryMenu menu;

	public RotateListener(AccessoryMenu menu) {
		super();
		this.menu = menu;
	}

	@Override
	public boolean touchDown(InputEvent event, float x,
			float y, int pointer, int button) {
		if (pointer == 0) {
			PoiController poiController = menu.editor;
			if (poiController.selectedNode != null) {
				// Rotate item by 90 degrees around the center of its bounding box
				switch (poiController.selectedNode.getRootParent().orientation) {
					// Floor and floor_and_wall items turn about the Y axis and wall items about Z;
					// any other orientation leaves the node unrotated, but the steps after the
					// switch still run.
					case floor:
					case floor_and_wall: {
						OrientedBoundingBox box = poiController.selectedNode.computeChildBoundingBox();
						// The child box is rotated by the node's rotation, and its center plus the
						// node's position gives the pivot for rotateAround.
						box.rotate(poiController.selectedNode.getRotation());
						poiController.selectedNode.rotateAround(
								Vector3.Y, 90f,
								new Vector3().set(box.center).add(poiController.selectedNode.getPosition()),
								true);
						break;
					}
					case wall: {
						OrientedBoundingBox box = poiController.selectedNode.computeChildBoundingBox();
						box.rotate(poiController.selectedNode.getRotation());
						poiController.selectedNode.rotateAround(
								Vector3.Z, 90f,
								new Vector3().set(box.center).add(poiController.selectedNode.getPosition()),
								true);
						break;
					}
					default:
						break;
				}
				poiController.markAccessories(poiController.selectedNode.getRootParent());
				poiController.animateItems(true);
				// The pose is read after rotating, so the snapshot holds the new position and
				// rotation, keyed by the node's objectId and tagged with the root parent's id.
				Map<Long, Model3D.Pose> modeltoInitPosition = new HashMap<>();
				modeltoInitPosition.put(
						poiController.selectedNode.objectId,
						new Model3D.Pose(
								poiController.selectedNode.getPosition(),
								poiController.selectedNode.getRotation()
						));
				PositionSnapshot snapshot = new PositionSnapshot(modeltoInitPosition,
						poiController.selectedNode.getRootParent().objectId);
				// value and hasValue are set before emit, so anything that reads history during
				// the emit sees this snapshot.
				poiController.session.history.value = snapshot;
				poiController.session.history.hasValue = true;
				poiController.session.history.emit(snapshot);
				poiController.host.focusController.updateBounds(poiController.session.getBoundsExcludingRooms());
			}
			menu.rotateButton.setChecked(true);
			return true;
		}
		return false;
	}

	@Override
	public void touchUp(InputEvent event, float x,
			float y, int pointer, int button) {
		if (pointer == 0) {
			menu.rotateButton.setChecked(false);
		} else {
			event.cancel();
		}
	}
}

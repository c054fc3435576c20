/*
 * Builds a box model from width, depth, height and a base material, and reports its surface as
 * width times height. The three attribute methods of Shadable are empty here, so every attribute
 * call on a panel is ignored.
 */
package app.scene.objects;

import app.poi.map.MapController;
import app.render.shape.Box3D.Box3DConfig;
import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import scene.material2.MaterialUsage;

public class Panel extends SimpleObj implements Shadable {

	public float height;
	public float width;

	/**
	 * Depth only shapes the box request; it is not stored, so later changes to width or height
	 * leave the model as it is.
	 */
	public Panel(final BasicObj parent, final float width, final float depth, final float height, final Material baseMaterial) {
		super(parent);
		this.setName("panel");
		this.width = width;
		this.height = height;
		final Box3DConfig request = new Box3DConfig(width, depth, height, baseMaterial);
		MapController.dispatchEventById(this, request);
		// Materials are backed up after the box request is dispatched, the reverse of the order
		// used in ComponentObj.
		this.backupMaterials();
	}

	@Override
	public <Data> void createAttribute(final MaterialUsage usage, final Data value) {
	}

	@Override
	public <Data> void createAttribute(final String textureName, final MaterialUsage usage, final Data value) {
	}

	@Override
	public float getSurface() {
		// Depth plays no part: a panel 2 wide and 3 high gives 6 whatever its depth.
		return this.width * this.height;
	}

	@Override
	public <Data> void updateAttribute(final String textureName, final MaterialUsage usage, final Data value) {
	}

}

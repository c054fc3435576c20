/*
 * Builds a scene object whose model comes from a material descriptor: the constructor disables
 * physics, backs up materials, dispatches a model request for the descriptor and takes the
 * descriptor's file name as the object's name.
 */
package app.scene.objects;

import app.poi.map.MapController;
import app.render.model.InternalModel3D.InternalModel3DRequest;
import app.render.overlay.CollisionType;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import asset.AssetDescriptor2.MaterialDescriptor;

/**
 * An object whose model is built from a material descriptor.
 */
public class ComponentObj extends AttributedObj {

	public ComponentObj(final BasicObj parent, final MaterialDescriptor material) {
		super(parent);
		this.setPhysicMode(CollisionType.NO_PHYSIC);
		this.backupMaterials();
		// The whole descriptor goes into the request, which MapController dispatches for this
		// object.
		final InternalModel3DRequest request = new InternalModel3DRequest(material);
		MapController.dispatchEventById(this, request);
		this.setName(material.fileName);
	}
}

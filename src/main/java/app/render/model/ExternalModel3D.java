/*
 * Scene component for a model loaded by descriptor through the owner's systemFactory. The loader
 * queues the descriptor, calls finishLoading, looks the source up by file name, and throws a
 * LabeledException if none is found. The file name becomes the component's name, which load later
 * uses to unload the asset when the component is disposed.
 */
package app.render.model;

import asset.LabeledException;
import asset.AssetDescriptor2.MaterialDescriptor;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.render.scene2.ModelRenderer;
import app.render.scene2.ModelRenderer.ComponentType;
import app.render.scene2.SceneComponent;
import scene.MaterialSource;
import app.model.loader.scene.SceneModel;
import app.ecs.core.EngineRegistry;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class ExternalModel3D extends BaseModel3D {
	
	static public final long typeId;
	static {
		typeId = registerOption("ExternalModel3D", new ExternalModel3DLoader());
	}
	
	/**
	 * Private, so instances come only from the loader; modelInstance must be a SceneModel, since
	 * it is cast to one to collect its materials.
	 */
	private ExternalModel3D(final String name, MaterialSource model, final ComponentManager<Long, SceneComponent> componentManager) {
		super(name, model, componentManager);
		((SceneModel)modelInstance).collectMaterials();
	}
	
	@Override
	public void load() {
		// Unloading is skipped entirely on WebGL; elsewhere any exception from unload is only
		// logged by its message and does not leave dispose.
		if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
			try {
				final ComponentManager<Long, SceneComponent> mr = owner;
				mr.systemFactory.unload(name);
			} catch (Exception e) {
				final String error = e.getMessage();
				EngineRegistry.logger.log(error);
			}
		}
	}
	
	// ***** API
	
	static public class ExternalModel3DRequest extends ComponentConfig<Long> {

		public final MaterialDescriptor descriptor;

		public ExternalModel3DRequest(MaterialDescriptor materialDesc) {
			super(typeId, ModelRenderer.componentId);
			descriptor = materialDesc;
		}
	}
	
	// ***** LOADER
	
	private static class ExternalModel3DLoader implements ComponentType {
		@Override
		public Component create(final ComponentManager owner, final ComponentConfig componentConfig) {
			
			ExternalModel3DRequest request = (ExternalModel3DRequest) componentConfig;
			
			owner.systemFactory.loadDescriptor(request.descriptor);
			owner.systemFactory.finishLoading();
			
			final MaterialSource materialSource = owner.systemFactory.get(request.descriptor.fileName, MaterialSource.class);
			if (materialSource == null)
				throw new LabeledException("ExternalModel3D", "Error while loading the model");
			
			return new ExternalModel3D(request.descriptor.fileName, materialSource, owner);
		}
	}
}

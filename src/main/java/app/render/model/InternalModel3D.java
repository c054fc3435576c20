/*
 * Scene component for a model loaded by descriptor through the owner's componentFactory. The
 * source found under the descriptor's file name goes straight to the constructor, and unloading on
 * dispose runs on every platform, with failures logged by message.
 */
package app.render.model;

import asset.AssetDescriptor2.MaterialDescriptor;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.render.scene2.ModelRenderer;
import app.render.scene2.ModelRenderer.ComponentType;
import app.render.scene2.SceneComponent;
import scene.MaterialSource;
import app.ecs.core.EngineRegistry;

public class InternalModel3D extends BaseModel3D {
	
	static public final long typeId;
	static {
		typeId = registerOption("InternalModel3D", new InternalModel3DLoader());
	}
	
	/**
	 * Private: built only by the loader below.
	 */
	private InternalModel3D(final String name, final MaterialSource model, final ComponentManager<Long, SceneComponent> componentManager) {
		super(name, model, componentManager);
	}
	
	@Override
	public void load() {
		try {
			final ComponentManager<Long, SceneComponent> mr = owner;
			mr.componentFactory.unload(name);
		} catch (Exception e) {
			final String error = e.getMessage();
			EngineRegistry.logger.log(error);
		}
	}
	
	// ***** API
	
	static public class InternalModel3DRequest extends ComponentConfig<Long> {
		
		/**
		 * Fixed to null by its initializer, so the loader's branch that loads through the
		 * descriptor runs for every request.
		 */
		public final MaterialSource model = null;
		
		public final MaterialDescriptor name;
		
		public InternalModel3DRequest(final MaterialDescriptor name) {
			super(typeId, ModelRenderer.componentId);
			this.name = name;
		}
	}
	
	// ***** LOADER
	
	private static class InternalModel3DLoader implements ComponentType {
		@Override
		public Component create(final ComponentManager owner, final ComponentConfig componentConfig) {
			
			InternalModel3DRequest request = (InternalModel3DRequest) componentConfig;
			
			MaterialSource model = request.model;
			
			if (model == null) {
				owner.componentFactory.loadDescriptor(request.name);
				owner.componentFactory.finishLoading();
				model = owner.componentFactory.get(request.name.fileName, MaterialSource.class);
			}
			// The descriptor's file name is the name that load later passes to unload.
			return new InternalModel3D(request.name.fileName, model, owner);
		}
	}
}

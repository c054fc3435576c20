/*
 * Scene component whose model is merged from a list of material wrappers. A request collects the
 * wrappers, and the registered loader turns them into one MaterialSource through a MeshMerger. The
 * component keeps that source and disposes it together with itself.
 */
package app.render.model;

import d.a.e.a.array.InnerArray;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.render.scene2.ModelRenderer;
import app.render.scene2.ModelRenderer.ComponentType;
import app.render.scene2.SceneComponent;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.animation.AnimationComponent;
import scene.material.MaterialWrapper;
import app.model.merge.MeshMerger;
import app.ecs.core.EngineRegistry;

public class CompressedModel3D extends SceneComponent {
	
	static public final long typeId;
	static {
		// Registers the loader under this name and keeps the returned id. Because typeId is not a
		// compile-time constant, building a request reads it and so runs this registration first.
		typeId = registerOption("CompressedModel3D", new CompressedModel3DLoader());
	}
	
	public final MaterialSource model;
	
	public CompressedModel3D(final MaterialSource model, final ComponentManager<Long, SceneComponent> componentManager) {
		super(model.getMaterial(), componentManager);
		this.model = model;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		model.dispose();
	}
	
	// ***** API
	
	public static class CompressedModel3DRequest extends ComponentConfig<Long> {
		
		public final InnerArray<MaterialWrapper> entities = new InnerArray<>(16);
		
		public CompressedModel3DRequest() {
			super(typeId, ModelRenderer.componentId);
		}
	}
	
	// ***** LOADER
	
	private static class CompressedModel3DLoader implements ComponentType {
		@Override
		public Component create(final ComponentManager owner, final ComponentConfig componentConfig) {
			
			final CompressedModel3DRequest request = (CompressedModel3DRequest) componentConfig;
			
			// The factory registered for AnimationComponent must produce a MeshMerger, or this
			// cast throws ClassCastException.
			final MeshMerger merger = (MeshMerger) EngineRegistry.get(ComponentRegistry.class).factories.get(AnimationComponent.class).create();
			
			final MaterialSource model = merger.buildModel(request.entities);
			final CompressedModel3D component = new CompressedModel3D(model, owner);
			return component;
		}
	}
}

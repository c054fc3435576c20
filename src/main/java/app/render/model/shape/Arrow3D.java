/*
 * Scene component that draws a single arrow built at load time. The request holds the two end
 * points, a colour and two sizes. The loader copies these into one ParticleConfig, builds a
 * one-part libGDX model with ArrowShapeBuilder, and wraps it as a MaterialSource. It then hands
 * that source to the component, which disposes it together with itself.
 */
package app.render.model.shape;

import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.render.scene2.ModelRenderer;
import app.render.scene2.ModelRenderer.ComponentType;
import app.render.scene2.SceneComponent;
import app.math.vector.vec4.Color2;
import app.math.vector.vec3.Vector32;
import model.config.ParticleConfig;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.ModelComponent;
import app.render.material.MappedMaterial;
import app.model.loader.scene.ModelResource;
import app.model.builder.PlainModelSourceImpl;
import app.ecs.core.EngineRegistry;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.ArrowShapeBuilder;

public final class Arrow3D extends SceneComponent {
	
	static public final long typeId;
	static {
		typeId = registerOption("Arrow3D", new Arrow3DLoader());
	}
	
	public final MaterialSource model;
	
	private Arrow3D(final MaterialSource model, final ComponentManager<Long, SceneComponent> componentManager) {
		super(model.getMaterial(), componentManager);
		this.model = model;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		model.dispose();
	}
	
	// ***** API
	
	static public class Arrow3DRequest extends ComponentConfig<Long> {
		
		public final Vector32 start = new Vector32(0f);
		public final Vector32 end = new Vector32(0f);
		/**
		 * Ends up as the arrow part's diffuse colour attribute.
		 */
		public final Color2 size = new Color2();
		/**
		 * Reaches ArrowShapeBuilder.build as the cap length, via ParticleConfig.maxValue.
		 */
		public float scale = 0.5f;
		/**
		 * Reaches ArrowShapeBuilder.build as the stem thickness, via ParticleConfig.minValue.
		 */
		public float color = 0.2f;
		
		public Arrow3DRequest(final float start_x, final float start_y, final float start_z, final float end_x, final float end_y, final float end_z, final Color2 size) {
			super(typeId, ModelRenderer.componentId);
			this.start.x = start_x;
			this.start.y = start_y;
			this.start.z = start_z;
			this.end.x = end_x;
			this.end.y = end_y;
			this.end.z = end_z;
			this.size.copyFrom(size);
		}
	}
	
	// ***** LOADER
	
	private static class Arrow3DLoader implements ComponentType {
		@Override
		public Component create(final ComponentManager owner, final ComponentConfig componentConfig) {
			
			final Arrow3DRequest request = (Arrow3DRequest) componentConfig;
			
			final ParticleConfig source = new ParticleConfig();
			source.name = "arrow";
			source.minValue = request.color;
			source.maxValue = request.scale;
			// Passed to ArrowShapeBuilder as its divisions count.
			source.sampleCount = 20;
			// scale carries the arrow's start point and rotation its end point; the loop below
			// reads them back in that order.
			source.scale.copyFrom(request.start);
			source.rotation.copyFrom(request.end);
			source.tint.copyFrom(request.size);
			
			final PlainModelSourceImpl builder = (PlainModelSourceImpl) EngineRegistry.get(ComponentRegistry.class).factories.get(ModelComponent.class).create();
			final ParticleConfig[] sources = {source};
			
			// one arrow mesh part per config, coloured with its tint
			builder.modelBuilder.begin();
			// sources has one element, so the model gets exactly one part named arrow; begin()
			// above and end() below must bracket every part() call.
			for (final ParticleConfig arrow : sources) {
				final ModelBuilder modelBuilder = builder.modelBuilder;
				final String partName = arrow.name;
				final Attribute[] attributes = new Attribute[1];
				final Color2 tint = arrow.tint;
				attributes[0] = ColorAttribute.createDiffuse(tint.red, tint.green, tint.blue, tint.alpha);
				final MeshPartBuilder partBuilder = modelBuilder.part(partName, 4, 11L, new MappedMaterial(attributes));
				final Vector32 from = arrow.scale;
				final Vector32 to = arrow.rotation;
				// Argument order follows ArrowShapeBuilder: both end points, then cap length
				// (maxValue), stem thickness (minValue) and divisions.
				ArrowShapeBuilder.build(partBuilder, from.x, from.y, from.z, to.x, to.y, to.z, arrow.maxValue, arrow.minValue, arrow.sampleCount);
			}
			// end() closes the build started by begin() and returns the finished Model.
			final Model gdxModel = builder.modelBuilder.end();
			
			final MaterialSource model = new ModelResource(gdxModel, "internal_arrow", false);
			
			// The component keeps the wrapped model and disposes it after its parent teardown.
			final Arrow3D component = new Arrow3D(model, owner);
			return component;
		}
	}
}

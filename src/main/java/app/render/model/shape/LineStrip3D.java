/*
 * Scene component that draws a dashed line between two points. The loader splits the distance into
 * strides of dash plus gap and emits one line config per whole stride. It adds one closing config
 * from the last stride's start to the end point, then builds all of them through a
 * LineEllipseBuilderImpl. The request's thickness is stored in the shader key's opacity field.
 */
package app.render.model.shape;

import d.a.e.a.array.InnerArray;
import app.ecs.core.Component;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry.ComponentConfig;
import app.render.scene2.ModelRenderer;
import app.render.scene2.ModelRenderer.ComponentType;
import app.render.scene2.SceneComponent;
import app.math.vector.vec4.Color2;
import app.math.vector.vec3.Vector32;
import model.config.ParticleBase;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.TransformComponent;
import app.model.loader.scene.SceneModel;
import app.model.builder.LineEllipseBuilderImpl;
import app.ecs.core.EngineRegistry;

import java.util.Collection;

public final class LineStrip3D extends SceneComponent {
	
	static public final long typeId;
	static {
		typeId = registerOption("LineStrip3D", new LineStrip3DLoader());
	}
	
	public final MaterialSource model;
	
	private LineStrip3D(final MaterialSource model, final ComponentManager<Long, SceneComponent> componentManager) {
		super(model.getMaterial(), componentManager);
		this.model = model;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		model.dispose();
	}
	
	// ***** API
	
	static public class LineStrip3DRequest extends ComponentConfig<Long> {
		
		public final Vector32 start = new Vector32(0f);
		public final Vector32 end = new Vector32(0f);
		
		public final float segmentLength;
		public final float gap;
		public final Color2 color;
		public final float thickness;
		
		public LineStrip3DRequest(final float start_x, final float start_y, final float start_z, final float end_x, final float end_y, final float end_z, final float segmentLength, final float gap, final Color2 color, final float thickness) {
			super(typeId, ModelRenderer.componentId);
			
			this.start.x = start_x;
			this.start.y = start_y;
			this.start.z = start_z;
			this.end.x = end_x;
			this.end.y = end_y;
			this.end.z = end_z;
			
			this.segmentLength = segmentLength;
			this.gap = gap;
			this.color = color;
			
			this.thickness = thickness;
		}
		
		public static float getSegmentLength(final LineStrip3DRequest request) {
			return request.segmentLength;
		}
		
		public static Color2 getColor(final LineStrip3DRequest request) {
			return request.color;
		}
	}
	
	// ***** LOADER
	
	private static class LineStrip3DLoader implements ComponentType {
		@Override
		public Component create(final ComponentManager owner, final ComponentConfig componentConfig) {
			
			final LineStrip3DRequest request = (LineStrip3DRequest) componentConfig;
			
			// Truncated stride count: from (0,0,0) to (11,0,0) with segmentLength 2 and gap 0.5
			// this gives 11 / 2.5 = 4.4, so 4 whole dashes.
			final int numSegments = (int) (request.start.distance(request.end) / (LineStrip3DRequest.getSegmentLength(request) + request.gap));
			
			final Vector32 startPos = request.start.copy();
			final Vector32 direction = request.end.copy();
			direction.subtract(request.start);
			// One stride vector, from the start of one dash to the start of the next: 2.5 units
			// along x in the example.
			final Vector32 segmentDelta = (Vector32) direction.setLength(LineStrip3DRequest.getSegmentLength(request) + request.gap);
			
			// each dash ends one gap length before the start of the next one
			final Vector32 endPos = request.start.copy();
			// Same direction, scaled to the dash length.
			endPos.add((Vector32) segmentDelta.copy().setLength(LineStrip3DRequest.getSegmentLength(request)));
			
			// Capacity for every whole dash plus the closing piece.
			final InnerArray<ParticleBase> configs = new InnerArray<>(numSegments + 1);
			
			for (int i = 0; i < numSegments; i++) {
				
				final ParticleBase config = new ParticleBase();
				
				config.name = ("lines_" + i);
				
				config.tint.copyFrom(LineStrip3DRequest.getColor(request));
				
				// scale takes the dash start and rotation its end; in the example the dashes run 0
				// to 2, 2.5 to 4.5, 5 to 7 and 7.5 to 9.5 along x.
				config.scale.copyFrom(startPos);
				config.rotation.copyFrom(endPos);
				configs.add(config);
				
				// Both ends move by one stride, so every dash keeps the same length.
				startPos.add(segmentDelta);
				endPos.add(segmentDelta);
			}
			
			// Closing piece from the next stride start to the end point, here 10 to 11. It is
			// added even when the loop ran zero times, and then it spans the whole line.
			final ParticleBase remainder = new ParticleBase();
			remainder.name = ("lines_" + numSegments);
			remainder.tint.copyFrom(LineStrip3DRequest.getColor(request));
			remainder.scale.copyFrom(startPos);
			remainder.rotation.copyFrom(request.end);
			configs.add(remainder);
			
			final LineEllipseBuilderImpl builder = (LineEllipseBuilderImpl) EngineRegistry.get(ComponentRegistry.class).factories.get(TransformComponent.class).create();
			
			final MaterialSource model = builder.buildLinesAndEllipses("internal_LineStrip3D", configs, null);
			
			// opacity is set from thickness only after construction, since it lives on the
			// component's modelInstance, which must be a SceneModel.
			final LineStrip3D component = new LineStrip3D(model, owner);
			
			((SceneModel) component.modelInstance).bindings.shaderKey.opacity = request.thickness;
			return component;
		}
	}
}

/*
 * Scene component that draws a batch of independent line segments, each with its own colour.
 * Callers fill a request through addLine, and fill its labels list directly. The loader passes
 * both lists to a LineEllipseBuilderImpl, wraps the result in the component, and copies lineWidth
 * into the shader key's opacity field.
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
import model.config.EmitterConfig;
import model.config.ParticleBase;
import scene.MaterialSource;
import scene.component.ComponentRegistry;
import scene.component.type.TransformComponent;
import app.model.loader.scene.SceneModel;
import app.model.builder.LineEllipseBuilderImpl;
import app.ecs.core.EngineRegistry;

public final class Lines3D extends SceneComponent {
	
	static public final long typeId;
	static {
		typeId = registerOption("Lines3D", new Lines3DLoader());
	}
	
	public final MaterialSource model;
	
	private Lines3D(final MaterialSource model, final ComponentManager<Long, SceneComponent> componentManager) {
		super(model.getMaterial(), componentManager);
		this.model = model;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		model.dispose();
	}
	
	// ***** API
	
	static public class Lines3DRequest extends ComponentConfig<Long> {
		
		/**
		 * Read once at load, so changing it afterwards does not affect a component already built.
		 */
		public float lineWidth = 4f;
		
		public final InnerArray<ParticleBase> lines = new InnerArray<>(16);
		public final InnerArray<EmitterConfig> labels = new InnerArray<>(16);
		
		public Lines3DRequest() {
			super(typeId, ModelRenderer.componentId);
		}
		
		public void addLine(final float x, final float y, final float z, final float x2, final float y2, final float z2, final float gapPercentage, final Color2 color) {
			final ParticleBase tmpConfig = new ParticleBase();
			// Named by the count before adding, so the lines in one request become line_0, line_1
			// and so on.
			tmpConfig.name = new StringBuilder("line_").append(lines.size).toString();
			tmpConfig.tint.copyFrom(color);
			
			// shorten both ends by half of the gap percentage of the line length
			final Vector32 tmp1 = new Vector32(x2 - x, y2 - y, z2 - z);
			// Trace: (0,0,0) to (10,0,0) with gapPercentage 20 gives a 1-unit offset, so the drawn
			// line runs from (1,0,0) to (9,0,0); at 100 both ends meet at the midpoint.
			tmp1.setLength((gapPercentage / 100) * tmp1.length() / 2f);
			tmpConfig.scale.setValues(x + tmp1.x, y + tmp1.y, z + tmp1.z);
			tmpConfig.rotation.setValues(x2 - tmp1.x, y2 - tmp1.y, z2 - tmp1.z);
			lines.add(tmpConfig);
		}

		public void addLine(final float x, final float y, final float z, final float x2, final float y2, final float z2, final Color2 color) {
			// No gap: the offset has length zero and the end points stay as given.
			addLine(x, y, z, x2, y2, z2, 0, color);
		}

		public void addLine(final Vector32 start, final Vector32 end, final Color2 color) {
			addLine(start.x, start.y, start.z, end.x, end.y, end.z, color);
		}
	}
	
	// ***** LOADER
	
	private static final class Lines3DLoader implements ComponentType {
		@Override
		public Component create(final ComponentManager owner, final ComponentConfig componentConfig) {
			
			final Lines3DRequest request = (Lines3DRequest) componentConfig;
			
			// The factory registered for TransformComponent must produce a LineEllipseBuilderImpl
			// for this cast to hold.
			final LineEllipseBuilderImpl builder = (LineEllipseBuilderImpl) EngineRegistry.get(ComponentRegistry.class).factories.get(TransformComponent.class).create();
			final MaterialSource model = builder.buildLinesAndEllipses("internal_Lines3D", request.lines, request.labels);
			final Lines3D component = new Lines3D(model, owner);
			
			final float linewidth = request.lineWidth;
			((SceneModel) component.modelInstance).bindings.shaderKey.opacity = linewidth;
			
			return component;
		}
	}
}

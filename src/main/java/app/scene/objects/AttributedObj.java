/*
 * Pushes material attribute values into the shader bindings of every model attached through the
 * ModelRenderer component. Each component's model instance is cast to SceneModel and its bindings
 * are used as the ShaderProvider. The create methods pick the provider's createAttribute when
 * hasUniform reports the name, and createShader otherwise, then set the value on the result. The
 * update method only writes where hasUniform is already true and skips every other name.
 */
package app.scene.objects;

import app.model.loader.scene.SceneModel;
import app.render.scene2.ModelRenderer;
import app.render.scene2.SceneComponent;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import scene.material.MaterialWrapper;
import scene.material.ShaderProvider;
import scene.material2.MaterialUsage;

/**
 * An object using a model with custom attributes to store and modify values.
 */
public abstract class AttributedObj extends SimpleObj implements Shadable {

	/**
	 * Only forwards the parent; no shader state is set up until one of the attribute methods runs.
	 */
	public AttributedObj(final BasicObj parent) {
		super(parent);
	}

	/**
	 * Pass the create or update value to the shader, for every name of every model.
	 */
	@Override
	public <Data> void createAttribute(final MaterialUsage usage,
																		 final Data value) {
		// The outer loop covers each renderer component and the inner loop covers each name that
		// component's instance reports, so one value reaches every name of every model.
		for (final SceneComponent component : this.<SceneComponent>getComponent(ModelRenderer.componentId)) {
			final MaterialWrapper instance = component.modelInstance;
			for (final String textureName : instance.getNames()) {
				// The cast does not depend on the name, so it yields the same bindings on every
				// pass of the inner loop.
				final SceneModel sceneModel = (SceneModel) instance;
				final ShaderProvider shaderProvider = sceneModel.bindings;
				((shaderProvider.hasUniform(textureName, usage))
					? shaderProvider.createAttribute(textureName, usage)
					: shaderProvider.createShader(textureName, usage)).setValue(value);
			}
		}
	}

	/**
	 * Pass the create or update uniform value to shader.
	 */
	@Override
	public <Data> void createAttribute(final String name,
																		 final MaterialUsage usage,
																		 final Data value) {
		// Unlike the one-argument overload, this writes only the given name, once per renderer
		// component.
		for (final SceneComponent component : this.<SceneComponent>getComponent(ModelRenderer.componentId)) {
			final SceneModel sceneModel = (SceneModel) component.modelInstance;
			final ShaderProvider shaderProvider = sceneModel.bindings;
			((shaderProvider.hasUniform(name, usage))
				? shaderProvider.createAttribute(name, usage)
				: shaderProvider.createShader(name, usage)).setValue(value);
		}
	}


	/**
	 * Never creates anything: a name without a uniform for this usage is left untouched and no
	 * value is stored for it.
	 */
	@Override
	public <Data> void updateAttribute(final String name,
																		 final MaterialUsage usage,
																		 final Data value) {
		for (final SceneComponent component : this.<SceneComponent>getComponent(ModelRenderer.componentId)) {
			final SceneModel sceneModel = (SceneModel) component.modelInstance;
			final ShaderProvider shaderProvider = sceneModel.bindings;
			if (shaderProvider.hasUniform(name, usage)) {
				shaderProvider.createAttribute(name, usage).setValue(value);
			}
		}
	}

}

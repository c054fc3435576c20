/*
 * Per-entity render component that wraps a material model and maps each attribute name to the
 * resource path bound to it; ModelRenderer uses this map for reference counting. Lifecycle
 * callbacks set or clear the dirty flag that decides whether the component is drawn. The model is
 * cast to SceneModel to reach its animation controller, shader options and material backup. A
 * static helper hands out one flag bit per variation name.
 */
package app.render.scene2;

import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.ecs.core.EntitySystem;
import app.model.loader.scene.SceneModel;
import app.render.pass.shader.SceneShader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import scene.material.MaterialWrapper;

import java.util.HashMap;

public class SceneComponent implements EntitySystem.EntityResizeListener {

	public final MaterialWrapper modelInstance;
	public final HashMap<String, String> textureBindings = new HashMap<String, String>();
	public final ComponentManager<Long, SceneComponent> owner;
	public boolean dirty = true;
	public boolean enabled = true;
	public boolean visible;

	public SceneComponent(MaterialWrapper model, ComponentManager<Long, SceneComponent> owner) {
		this.modelInstance = model;
		this.owner = owner;
	}

	// Returns the flag bit for a variation name, registering the name and its factory on first use
	public static <Instance extends SceneComponent, Option extends EngineRegistry.ComponentConfig<Long>> long registerOption(String variationName,
																																																		 ModelRenderer.ComponentType<Instance, Option> manager) {

		int index;
		// A new name gets the bit at the current list size, so the third name gets 1 << 2 = 4. A
		// known name returns its existing bit and leaves the factory mapping unchanged.
		if ((index = ModelRenderer.attributeNames.indexOf(variationName)) < 0) {
			long stateFlags = 1l << (index = ModelRenderer.attributeNames.size);
			ModelRenderer.attributeNames.add(variationName);
			ModelRenderer.instancesById.put(stateFlags, manager);
			return stateFlags;
		}
		return 1l << index;
	}

	@Override
	public void onPause() {
		// Pausing marks the component dirty, which makes ModelRenderer draw it.
		dirty = true;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void onResume() {
		// Resuming advances the model's animation controller, if it has one, by the last frame's
		// delta time.
		AnimationController anim = ((SceneModel) this.modelInstance).bindings.controller;
		if (anim != null)
			anim.update(Gdx.graphics.getDeltaTime());
	}

	@Override
	public void onCreate() {
		// Creation clears dirty, so ModelRenderer skips a new component until onPause sets the
		// flag again.
		dirty = false;
	}

	public SceneShader.SceneOptions getShaderConfig() {
		return ((SceneModel) modelInstance).bindings.shaderKey;
	}

	@Override
	public void dispose() {
		// Only the material backup is released here; texture paths in textureBindings are released
		// by ModelRenderer.
		if (modelInstance != null)
			((SceneModel) modelInstance).materialBackup.dispose();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}

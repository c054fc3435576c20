/*
 * Entity system that owns scene components, loads the render resources they bind to, and keeps a
 * reference count per resource path. Loading the class registers a factory that builds this
 * renderer and records that factory's index as componentId, which is also the slot attachTo reads
 * from a container. Construction fetches the scene and background shaders from the registry,
 * prepares both and synchronously loads the default environment. updateEntity draws every dirty
 * component with the current environment. When mirror and stencil settings are both on, it follows
 * with an alpha-only pass. ComponentBase subclasses join the listeners and reuse this renderer's
 * two shaders.
 */
package app.render.scene2;

import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.component.ComponentDisposable;
import d.a.e.a.asset.Loader;
import d.a.e.a.asset.Resolver;
import asset.AssetDescriptor2;
import app.ecs.core.ComponentContainer;
import app.ecs.core.ComponentManager;
import app.ecs.core.EngineRegistry;
import app.ecs.core.EntitySystem;
import app.render.pass.shader.BackgroundShader;
import app.render.pass.shader.SceneShader;
import app.render.pass2.RenderPass;
import app.render.scene.BaseRenderer;
import scene.shader.RenderResource;

import java.util.HashMap;
import java.util.Iterator;

public class ModelRenderer extends EntitySystem {

	/**
	 * Index of this class's factory in EngineRegistry.factories; size() also returns it.
	 */
	public static final int componentId;

	static {
		EngineRegistry.EngineFactory factory = new EngineRegistry.EngineFactory() {
			@Override
			public ComponentManager create(Resolver cache, Loader loader) {
				return new ModelRenderer(cache, loader);
			}
		};
		EngineRegistry.factories.add(factory);
		// index of the factory just registered
		componentId = EngineRegistry.factories.size - 1;
	}

	/**
	 * Maps a variation flag bit, as returned by SceneComponent.registerOption, to the factory that
	 * creates components of that variation.
	 */
	public static final HashMap<Long, ComponentType> instancesById = new HashMap<Long, ComponentType>();
	/**
	 * Variation names in registration order; a name's position is the bit index of its flag.
	 */
	public static final InnerArray<String> attributeNames = new InnerArray<String>(16);
	public static final AssetDescriptor2.JsonDescriptor envTexture;
	public static final SceneShader.SceneOptions defaultShaderConfig;
	/**
	 * Next free stencil bit index, claimed and advanced by classes such as OverlayRenderer when
	 * they load.
	 */
	public static byte nextBitIndex = 1;
	/**
	 * Count of attribute bindings per loaded resource path; a path is present only while its
	 * resource is held.
	 */
	public final HashMap<String, Integer> refCounts = new HashMap<String, Integer>();
	public final SceneShader shaderCache;
	public final BackgroundShader spriteBatch;
	public final ComponentDisposable defaultEnv;
	public ComponentDisposable env;
	public ModelRenderer(Resolver cache, Loader loader) {
		super(cache, loader);
		shaderCache = EngineRegistry.get(SceneShader.class);
		spriteBatch = EngineRegistry.get(BackgroundShader.class);
		shaderCache.prepare(cache);
		spriteBatch.prepare(cache);
		cache.loadDescriptor(envTexture);
		// Blocks until queued assets, including the environment, are loaded, so the lookup below
		// finds it.
		cache.finishLoading();
		defaultEnv = (ComponentDisposable) cache.get("3d/textures/filteredTexture/garage-studio-env.env");
		env = defaultEnv;
	}

	@Override
	public ComponentManager.ComponentFactory getFactory(Object id) {
		Long key = (Long) id;
		return instancesById.get(key);
	}

	@Override
	public int size() {
		return componentId;
	}

	/**
	 * Loads the resource at the descriptor's path if needed and checks whether the component's
	 * model accepts it for the attributes. If it does, every attribute name is bound to that path
	 * and one reference is counted per newly bound name. Returns false when the resource is
	 * missing or the model rejects it.
	 */
	public boolean bindComponent(AssetDescriptor2.RenderResourceDescriptor descriptor, InnerArray<String> attributes,
															 SceneComponent component) {
		String path = descriptor.fileName;
		// The first time a path is seen its count starts at 0, and the resource is loaded
		// synchronously unless the resolver already has it.
		if (!refCounts.containsKey(path)) {
			if (!systemFactory.isLoaded(path, RenderResource.class)) {
				systemFactory.loadDescriptor(descriptor);
				systemFactory.finishLoading();
			}

			refCounts.put(path, 0);
		}

		RenderResource model = systemFactory.getTyped(path, RenderResource.class);
		if (model != null) {
			if (!refCounts.containsKey(path))
				return false;

			int refCount = refCounts.get(path);
			boolean bound = component.modelInstance.matches(model, attributes);
			if (bound) {
				Iterator iterator = attributes.iterator();
				while (iterator.hasNext()) {
					String name = (String) iterator.next();
					String texture = component.textureBindings.get(name);
					if (texture != null) {
						// Rebinding a name from another path releases one reference to the old
						// path and counts one for this path; rebinding to the same path leaves the
						// count alone. For example, a count of 0 with names a and b unbound
						// becomes 2.
						if (!texture.equals(path)) {
							releaseTexture(texture);
							refCount++;
						}
					} else {
						refCount++;
					}
					component.textureBindings.put(name, path);
				}
				// The count is written back once, after all names are processed.
				refCounts.put(path, refCount);
			}
			return bound;
		} else
			return false;
	}

	/**
	 * Drops one reference. At zero or below, the resource is unloaded and the path is forgotten,
	 * so a later bind loads it again. Unknown paths are ignored.
	 */
	public final void releaseTexture(String texture) {
		if (refCounts.containsKey(texture)) {
			int refCount = refCounts.get(texture) - 1;
			refCounts.put(texture, refCount);
			if (refCount <= 0) {
				systemFactory.unload(texture);
				refCounts.remove(texture);
			}
		}
	}

	@Override
	public void updateEntity(RenderPass pass, boolean blendingEnabled) {
		// Drawing only happens when blending is enabled; otherwise the call does nothing.
		if (blendingEnabled) {
			shaderCache.bindPassWith(pass,  env);
			((BaseRenderer) shaderCache).enableDepthTest();
			((BaseRenderer) shaderCache).enableCullBack();
			((BaseRenderer) shaderCache).enableStencilWrite();

			Iterator iterator = components.iterator();
			while (iterator.hasNext()) {
				SceneComponent record = (SceneComponent) iterator.next();
				// Only dirty components are drawn. SceneComponent clears the flag in onCreate and
				// sets it in onPause.
				if (record.dirty)
					shaderCache.renderModel(record.modelInstance, record.getShaderConfig());
			}

			shaderCache.init();
			((BaseRenderer) shaderCache).renderContext.setDepthTest(0);
			((BaseRenderer) shaderCache).disableCulling();
			((BaseRenderer) shaderCache).disableStencil();

			if (SceneSettings.mirrorEnabled && SceneSettings.stencilEnabled) {

				// alpha-only pass over the scene-shader models
				shaderCache.bindPass(pass);
				// The shared default options lose blending for this pass and get blend set to true
				// afterwards.
				defaultShaderConfig.blend = false;
				((BaseRenderer) shaderCache).setColorMask(false, false, false, true);
				((BaseRenderer) shaderCache).enableCullBack();
				((BaseRenderer) shaderCache).enableStencilWrite();

				Iterator iterator1 = components.iterator();
				while (iterator1.hasNext()) {
					SceneComponent record = (SceneComponent) iterator1.next();
					// Only components whose own options use SCENE_SHADER are redrawn, with the
					// shared simple-colour options instead of their own.
					if (record.dirty && (record.getShaderConfig()).type == SceneShader.SceneShaderType.SCENE_SHADER)
						shaderCache.renderModel(record.modelInstance, defaultShaderConfig);
				}

				shaderCache.init();
				defaultShaderConfig.blend = true;
				((BaseRenderer) shaderCache).setColorMask(true, true, true, true);
				((BaseRenderer) shaderCache).disableStencil();
			}
		}
	}

	@Override
	public void disposeAll() {
		// Base entities are disposed before the two shaders they render with.
		super.disposeAll();
		spriteBatch.dispose();
		shaderCache.dispose();
	}

	@Override
	public void addComponent(EngineRegistry.ComponentConfig config, ComponentContainer container) {
		// The config key selects the factory registered under that flag bit; a key that was never
		// registered makes getFactory return null.
		SceneComponent instance = (SceneComponent) getFactory(config.key).create(this, config);
		components.add(instance);
		container.addNewComponent(instance);
	}

	@Override
	public void attachTo(ComponentContainer container) {
		// Removes each component in this renderer's slot of the container, first releasing every
		// texture path it bound.
		InnerArray list = container.getComponent(componentId);
		// Repeatedly takes the first element, expecting each removal to shrink the list.
		while (!list.isEmpty()) {
			SceneComponent instance = (SceneComponent) list.get(0);
			if (container.removeComponent(instance)) {
				for (Object obj : instance.textureBindings.values())
					releaseTexture((String) obj);
				super.removeComponent(instance);
			}
		}

	}

	public static abstract interface ComponentType<Instance extends SceneComponent, Option extends EngineRegistry.ComponentConfig<Long>>
			extends ComponentManager.ComponentFactory<SceneComponent, Instance, Long, Option> {
	}

	public static abstract class ComponentBase implements EntitySystem.EntityListener<SceneComponent> {

		public final SceneShader shaderCache;
		public final BackgroundShader shaderBatch;

		/**
		 * The new instance is added to the parent's listeners as it is built.
		 */
		public ComponentBase(ModelRenderer parent) {
			this.shaderBatch = parent.spriteBatch;
			this.shaderCache = parent.shaderCache;
			parent.listeners.add(this);
		}
	}

	static {
		// Static blocks run in textual order, so these finals are assigned after the factory
		// registration above and before any instance exists.
		envTexture = new AssetDescriptor2.JsonDescriptor("3d/textures/filteredTexture/garage-studio-env.env");
		defaultShaderConfig = new SceneShader.SceneOptions(SceneShader.SceneShaderType.SIMPLECOLOR_SHADER);
	}
}

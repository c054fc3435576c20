/*
 * Maps each supported service type to a factory. The constructor seeds all nine types with a
 * placeholder. The map is public, so working factories can be put in place of the placeholders.
 */
package app.render.shader4;

import d.a.e.a.asset.Loader;
import d.a.e.a.asset.Resolver;
import app.render.pass.shader.BackgroundShader;
import app.render.pass.shader.SceneShader;
import app.render.pass2.RenderPass;
import app.render.pass2.Renderer;
import app.render.shader.settings.SettingsMarker;
import java.util.HashMap;
import scene.component.ComponentRegistry;

public abstract class FeatureRegistry
{
	/**
	 * Keys are exact Class objects; a lookup with a subclass or an implementing class finds
	 * nothing.
	 */
	public final HashMap<Class, Factory> factories = new HashMap<>();

	public FeatureRegistry()
	{
		// every supported type starts with a factory that reports it as not implemented
		for (Class type : SUPPORTED_TYPES)
		{
			// The anonymous factory captures the loop's type, so the exception names the type it
			// was registered under.
			factories.put(type, new Factory()
			{
				@Override public Object create()
				{
					throw new NotImplementedException(type);
				}
			});
		}
	}

	public abstract void onMessage(String name);

	/**
	 * As a static array, this is filled before any constructor runs, so the loop above always sees
	 * all nine entries.
	 */
	public static final Class[] SUPPORTED_TYPES = {
		RenderPass.ForwardPass.class,
		RenderPass.DeferredPass.class,
		SceneShader.class,
		BackgroundShader.class,
		Renderer.class,
		SettingsMarker.class,
		ComponentRegistry.class,
		Resolver.class,
		Loader.class
	};

	public interface Factory<C>
	{
		C create();
	}
}

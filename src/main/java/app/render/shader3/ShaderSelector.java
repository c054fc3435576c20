/*
 * Chooses a shader for each renderable. The shadow material gets one shared ShadowShader, and
 * every other material is routed by its ShadeTypeAttribute to a factory, falling back to DEFAULT
 * when the attribute is missing or has no factory. The config passed to that factory comes from
 * ShaderProviderRegistry, for the same shade type, at the map's current quality.
 */
package app.render.shader3;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;

import java.util.EnumMap;
import java.util.Map;

import app.poi.map.MapController;
import app.render.attribute.ShadeTypeAttribute;
import app.render.shader.Marker;
import app.render.shader.ShadowShader;
import app.render.shader.config.ShaderConfig;
import app.render.shader.providers.ShaderProviderRegistry;

public class ShaderSelector implements Marker {
	/**
	 * Static, yet reassigned by every constructor call, so all selectors share the map that was
	 * built most recently.
	 */
	public static Map<ShadeTypeAttribute.ShadeType, SelectorCreator> factoriesByType;
	public ShaderProviderRegistry contextProvider = new ShaderProviderRegistry();
	/**
	 * This single instance is returned for every renderable with the shadow material.
	 */
	public ShadowShader shadowShader = new ShadowShader();

	public ShaderSelector() {
		factoriesByType = new EnumMap<>(ShadeTypeAttribute.ShadeType.class);
		factoriesByType.put(ShadeTypeAttribute.ShadeType.DEFAULT, new DefaultShaderPrefix.DefaultFactory());
		factoriesByType.put(ShadeTypeAttribute.ShadeType.LAMBERT, new LambertShaderPrefix.LambertFactory());
		factoriesByType.put(ShadeTypeAttribute.ShadeType.PHONG, new PhongShader.PhongShaderProvider());
		factoriesByType.put(ShadeTypeAttribute.ShadeType.PBR, new PbrShader.PbrShaderProvider());
		factoriesByType.put(ShadeTypeAttribute.ShadeType.VELVET, new VelvetShader.VelvetCreator());
	}

	public Shader createShader(Renderable renderable) {
		MapController.Quality currentQuality = MapController.getInstance().quality;
		// Checked before any shade-type lookup, so shadow materials never reach the factories.
		if (renderable.material.id.equals("Material__Shadow")) return shadowShader;
		ShadeTypeAttribute.ShadeType shadeType;
		ShadeTypeAttribute shadeTypeAttribute = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.SHADE_TYPE_ID);
		// A shade type without a registered factory falls back to DEFAULT instead of failing.
		if (shadeTypeAttribute != null && factoriesByType.containsKey(shadeTypeAttribute.value)) {
			shadeType = shadeTypeAttribute.value;
		} else {
			shadeType = ShadeTypeAttribute.ShadeType.DEFAULT;
		}
		// The quality read at the start of the method selects which config variant the factory
		// receives.
		final ShaderConfig shaderConfig = contextProvider.providers.get(shadeType).getProvider(currentQuality);
		return factoriesByType.get(shadeType).create(renderable, shaderConfig);
	}

	@FunctionalInterface
	public interface SelectorCreator {
		MaterialShader create(Renderable renderable, ShaderConfig config);
	}
}

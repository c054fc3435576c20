/*
 * Maps each shade type to the provider that builds its shader configurations for a given map
 * quality. The five providers are created once in the constructor. A shade type with no entry
 * gives null from the public providers map.
 */
package app.render.shader.providers;

import java.util.EnumMap;
import java.util.Map;

import app.render.attribute.ShadeTypeAttribute;

public final class ShaderProviderRegistry {

    public Map<ShadeTypeAttribute.ShadeType, ShaderProvider> providers;

    public ShaderProviderRegistry(){
        providers = new EnumMap<>(ShadeTypeAttribute.ShadeType.class);

        providers.put(ShadeTypeAttribute.ShadeType.DEFAULT, new QualityShaderProvider());
        providers.put(ShadeTypeAttribute.ShadeType.LAMBERT, new LambertShaderProvider());
        providers.put(ShadeTypeAttribute.ShadeType.PHONG, new PhongShaderProvider());
        providers.put(ShadeTypeAttribute.ShadeType.PBR, new PbrShaderProvider());
        providers.put(ShadeTypeAttribute.ShadeType.VELVET, new VelvetShaderProvider());
    }

}

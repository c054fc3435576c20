/*
 * Supplies per-quality shader configurations for Phong-style shading, each pairing a vertex source
 * with a fragment source at the matching level. The constructor builds LOW, MEDIUM and HIGH once,
 * passing the GLSL snippet from specularPart as the second fragment argument at every level.
 * getProvider returns the stored entry for a quality.
 */
package app.render.shader.providers;

import java.util.EnumMap;
import java.util.Map;

import app.poi.map.MapController;
import app.render.shader.config.ShaderConfig;
import render.shader.texture.util.Closeables;

public class PhongShaderProvider implements ShaderProvider {

    public Map<MapController.Quality, ShaderConfig> providersByQuality;

    public PhongShaderProvider(){
        providersByQuality = new EnumMap<>(MapController.Quality.class);

        providersByQuality.put(MapController.Quality.LOW, new ShaderConfig( MapController.Quality.LOW, Closeables.defaultVert(), Closeables.defaultFrag( "", specularPart() ) ) );
        providersByQuality.put(MapController.Quality.MEDIUM, new ShaderConfig( MapController.Quality.MEDIUM, Closeables.mediumVert(), Closeables.mediumFrag( "", specularPart() ) ) );
        providersByQuality.put(MapController.Quality.HIGH, new ShaderConfig( MapController.Quality.HIGH, Closeables.highVert(), Closeables.highFrag( "", specularPart() ) ) );
    }

    @Override
    public ShaderConfig getProvider(MapController.Quality resolution) {
        // Null, or any quality missing from the map, fails here with IllegalArgumentException
        // instead of returning null.
        if ( !providersByQuality.containsKey(resolution) )
            throw new IllegalArgumentException("Unsuported resolution type : " + resolution);

        return providersByQuality.get(resolution);
    }

    /**
     * Returns GLSL that computes specularTerm and adds a reflection to it. It declares only
     * shininess, linShin and reflection, so roughness, specular, V, N, NdH, alpha and specularTerm
     * must already be in scope where the fragment source inserts it. With HBMModelFlag undefined,
     * roughness 0.5 gives shininess 0.5 and linShin 0.25. That makes a reflection weight of 0.0625
     * before the 0.5 factor and a highlight exponent of 127.5. Without alphaMaskFlag, alpha drops
     * to 0.33 times the sum of the specular rgb channels when that is smaller.
     */
    private String specularPart(){
        return "" +
                "    #ifdef HBMModelFlag                                                    \n" +
                "        float shininess = roughness;                                       \n" +
                "    #else                                                                  \n" +
                "        float shininess = 1.0 - roughness;                                 \n" +
                "    #endif                                                                 \n" +
                "    float linShin = shininess * shininess;                                 \n" +
                "    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n" +
                "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n" +
                "        #ifdef specularCoeffFlag                                           \n" +
                "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, shininess * 255.);\n" +
                "        #else                                                              \n" +
                "            specularTerm = specular * pow(NdH, shininess * 255.);          \n" +
                "        #endif                                                             \n" +
                "        #ifndef alphaMaskFlag                                              \n" +
                "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n" +
                "        #endif                                                             \n" +
                "    #endif                                                                 \n" +
                "    specularTerm.rgb += reflection.rgb;                                    \n"
                ;
    }


}

/*
 * Supplies per-quality shader configurations for velvet-like cloth shading. For each of LOW,
 * MEDIUM and HIGH, the constructor passes two GLSL pieces to the fragment builder: velvetBRDF's
 * helper functions first and velvetPart's specular code second. The second piece calls the first,
 * so both must end up in the same fragment source. getProvider returns the stored entry, or throws
 * IllegalArgumentException for null or any quality without one.
 */
package app.render.shader.providers;

import java.util.EnumMap;
import java.util.Map;

import app.poi.map.MapController;
import app.render.shader.config.ShaderConfig;
import render.shader.texture.util.Closeables;

public class VelvetShaderProvider implements ShaderProvider {

    public Map<MapController.Quality, ShaderConfig> providersByQuality;

    public VelvetShaderProvider(){
        providersByQuality = new EnumMap<>(MapController.Quality.class);

        providersByQuality.put(MapController.Quality.LOW, new ShaderConfig( MapController.Quality.LOW, Closeables.defaultVert(), Closeables.defaultFrag( velvetBRDF(), velvetPart() ) ) );
        providersByQuality.put(MapController.Quality.MEDIUM, new ShaderConfig( MapController.Quality.MEDIUM, Closeables.mediumVert(), Closeables.mediumFrag( velvetBRDF(), velvetPart() ) ) );
        providersByQuality.put(MapController.Quality.HIGH, new ShaderConfig( MapController.Quality.HIGH, Closeables.highVert(), Closeables.highFrag( velvetBRDF(), velvetPart() ) ) );
    }

    @Override
    public ShaderConfig getProvider(MapController.Quality resolution) {
        if ( !providersByQuality.containsKey(resolution) )
            throw new IllegalArgumentException("Unsuported resolution type : " + resolution);

        return providersByQuality.get(resolution);
    }

    /**
     * Returns three GLSL helpers. Fresnel_Schlick raises (1 - u) to the fifth power by squaring
     * it, then multiplying the square by itself and by (1 - u); u = 0.5 gives 0.03125.
     * DistributionTerm_Charlie with roughness 0.5 and ndoth 1 gives invR 2 and sin2h 0.09, so the
     * result is (2 + 2) * 0.09 / 3.14, about 0.115. In GeometryTerm_Ashikhmin the added 0.05 keeps
     * the divisor above zero, so ndotv = ndotl = 0 yields 20.
     */
    private String velvetBRDF(){
        String brdf = "" +
                "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" +
                "    float p = (1. - u) * (1. - u);                                                 \n" +
                "    p *= p * (1. - u);                                                             \n" +
                "    return f0 + ( f90 - f0 ) * p;                                                  \n" +
                "}                                                                                  \n" +
                "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" +
                "    float invR = 1. / roughness;                                                   \n" +
                "    float cos2h = ndoth * ndoth;                                                   \n" +
                "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" +
                "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" +
                "}                                                                                  \n" +
                "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" +
                "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" +
                "}                                                                                  \n";

        return brdf;
    }

    /**
     * Returns GLSL that replaces specularTerm.rgb with F * D * G * 3.14, optionally scaled by
     * u_specularCoeff, and then adds a reflection clamped to velvSpecular. It relies on specular,
     * roughness, linRou, V, N, NdH, NdV, NdL, VdH and specularTerm being in scope where it is
     * inserted. For a specular of 1, velvSpecular is sqrt(0.25) = 0.5, which caps the reflection
     * at 0.5, or 0.25 after its 0.5 factor. The reflection weight 1 - linRou squared shrinks as
     * linRou grows.
     */
    private String velvetPart(){
        String fragment = "" +
                "  //Maybe we can use the 0.5 as a parameters one day                               \n" +
                "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n" +
                "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n" +
                "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n" +
                "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n" +
                "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n" +
                "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n" +
                "        #ifdef specularCoeffFlag                                                   \n" +
                "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n" +
                "        #else                                                                      \n" +
                "            specularTerm.rgb   = F * D * G * 3.14;                                 \n" +
                "        #endif                                                                     \n" +
                "    #endif                                                                         \n" +
                "    specularTerm.rgb += reflection.rgb;                                            \n";

        return fragment;
    }

}

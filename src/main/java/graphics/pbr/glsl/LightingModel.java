/*
 * Generates complete GLSL light functions for image-based, point and directional lighting by
 * concatenating, ahead of each body, the guarded output struct, BRDF terms and light struct it
 * needs. Every function adds into an inout LightOutput, so the caller must initialise it before
 * the first call and may then call several models in turn to sum their contributions. The
 * constructor adds one more guard around the whole text, and call() produces the invocation. The
 * bodies use Pi, InvPi, u_cameraPosition and v_position, which none of these snippets declare, so
 * the shader must declare them first.
 */
package graphics.pbr.glsl;

public enum LightingModel {

    /**
     * Adds only specular light: Fresnel at NdV with an F90 of 1 tints a colour looked up in three
     * cube maps along the rotated reflection of V. Both mixes are always evaluated, and step()
     * picks one. Below IBL_ALPHA the low/medium mix is used with weight roughness/IBL_ALPHA; at or
     * above it, the medium/high mix is used with weight (roughness − IBL_ALPHA)/(1 − IBL_ALPHA).
     * With IBL_ALPHA 0.0625, roughness 0.03125 lies halfway from low to medium and 0.53125 halfway
     * from medium to high.
     */
    IBL_LIGHTING("ibl_light",
                 /* language=GLSL */            LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct +
                                                BrdfFunction.MathFunction.ROTATE_VECTOR.shaderFunction +
                                                BrdfFunction.FRESNEL_SCHLICK.shaderFunction +

                                                LightStruct.IBL_LIGHT_STRUCT.shaderStruct +
                                                "   void ibl_light(                       in " + LightStruct.IBL_LIGHT_STRUCT.name + " iblLight,                       in vec3 N,                       in vec3 V,                       in vec3 F0,                       in float roughness,                       inout " + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name + " result   ) {                                                                         \n" +
                                                "       float NdV       = max(dot(N, V), 0.0);                                  \n" +

                                                "       vec3 refF = " + BrdfFunction.FRESNEL_SCHLICK.call("NdV", "F0", "vec3(1.0)") + ";\n" +
                                                "" +

                                                // Rotate the reflection vector by the IBL angle.
                                                "       vec3 R = " + BrdfFunction.MathFunction.ROTATE_VECTOR.call("normalize(reflect(-V, N))", "IBLAngle") + ";\n" +

                                                "       vec3 low = textureCube(iblLight.envTexture[0], R).rgb;                  \n" +
                                                "       vec3 medium = textureCube(iblLight.envTexture[1], R).rgb;               \n" +
                                                "       vec3 high = textureCube(iblLight.envTexture[2], R).rgb;                 \n" +
                                                "       vec3 prefilteredColor = mix(mix(low, medium, INV_IBL_ALPHA * roughness),\n" +
                                                "                               mix(medium, high, (roughness - IBL_ALPHA) * INV_ONE_MINUS_IBL_ALPHA),\n" +
                                                "                               step(IBL_ALPHA, roughness));                    \n" +
                                                "       result.specularColor += prefilteredColor * refF;                        \n" +
                                                "   }                                                                           \n"),

        /**
         * L points from the fragment at v_position to the light, whose position is offset by the
         * camera position when followCamera is 1. D gets roughness for both ax and ay. G
         * multiplies GGX terms for the view and light sides, and F is Fresnel at VdH with an F90
         * of 1. The 4·NdV·NdL specular denominator is floored at 0.01 and the quotient is clamped
         * to [0, 1] per channel. Diffuse is NdL·InvPi scaled by 1 − F, so the share that F sends
         * to specular is removed from it.
         */
        PONCTUAL_LIGHTING("ponctual_light",
                          /* language=GLSL */
                          LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct +
                          BrdfFunction.GTR2_ANISOTROPIC_DISTRIB.shaderFunction +
                          BrdfFunction.GGX_GEOMETRY.shaderFunction +
                          BrdfFunction.FRESNEL_SCHLICK.shaderFunction +

                          LightStruct.PONCTUAL_LIGHT_STRUCT.shaderStruct +
                          "   void ponctual_light(           in " + LightStruct.PONCTUAL_LIGHT_STRUCT.name + " light,           in vec3 N,           in vec3 X,           in vec3 Y,           in vec3 V,           in float roughness,           in vec3 F0,           inout " + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name + " result   ) {                                                                             \n" +
                          "       vec3 L  = normalize(                                                                               light.position +                                                                   light.followCamera * u_cameraPosition.xyz -                                        v_position                                                                   );                                                               \n" +
                          "       vec3 H  = normalize(V + L);                                                \n" +
                          "       float NdV = max(dot(N, V), 0.0);                                           \n" +
                          "       float NdL = max(dot(N, L), 0.0);                                           \n" +
                          "       float LdH = abs(dot(L, H));                                                \n" +
                          "       float NdH = max(dot(N, H), 0.0);                                           \n" +
                          "       float XdH = abs(dot(X, H));                                                \n" +
                          "       float YdH = abs(dot(Y, H));                                                \n" +
                          "       float VdH = max(dot(V, H), 0.0);                                           \n" +
                          "" +

                          "       float D = " + BrdfFunction.GTR2_ANISOTROPIC_DISTRIB.call("NdH", "XdH", "YdH", "roughness", "roughness") + ";\n" +
                          "       float G = " + BrdfFunction.GGX_GEOMETRY.call("VdH", "NdV", "roughness") + "*" + BrdfFunction.GGX_GEOMETRY.call("LdH", "NdL", "roughness") + ";\n" +
                          "       vec3 F  = " + BrdfFunction.FRESNEL_SCHLICK.call("VdH", "F0", "vec3(1.0)") + ";\n" +

                          "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n" +
                          "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);                  \n" +
                          "   }                                                                               \n"),

        /**
         * Uses the same BRDF as ponctual_light. Only L differs: it is the normalized
         * light.direction, so direction must point from the surface toward the light, and the
         * surface position does not enter. For example, N = L = V with orthogonal X and Y gives
         * NdL = NdV = NdH = 1 and XdH = YdH = 0, so D = 1/(Pi·roughness²).
         */
        DIRECTIONAL_LIGHTING("directional_light",
                             /* language=GLSL */
                             LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct +
                             BrdfFunction.GTR2_ANISOTROPIC_DISTRIB.shaderFunction +
                             BrdfFunction.GGX_GEOMETRY.shaderFunction +
                             BrdfFunction.FRESNEL_SCHLICK.shaderFunction +

                             LightStruct.DIRECTIONAL_LIGHT_STRUCT.shaderStruct +
                             "   void directional_light(           in " + LightStruct.DIRECTIONAL_LIGHT_STRUCT.name + " light,           in vec3 N,           in vec3 X,           in vec3 Y,           in vec3 V,           in float roughness,           in vec3 F0,           inout " + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name + " result   ) {                                                                      \n" +
                             "       vec3 L  = normalize(light.direction);                                \n" +
                             "       vec3 H  = normalize(V + L);                                          \n" +
                             "       float NdV = max(dot(N, V), 0.0);                                     \n" +
                             "       float NdL = max(dot(N, L), 0.0);                                     \n" +
                             "       float LdH = abs(dot(L, H));                                          \n" +
                             "       float NdH = max(dot(N, H), 0.0);                                     \n" +
                             "       float XdH = abs(dot(X, H));                                          \n" +
                             "       float YdH = abs(dot(Y, H));                                          \n" +
                             "       float VdH = max(dot(V, H), 0.0);                                     \n" +
                             "" +

                             "       float D = " + BrdfFunction.GTR2_ANISOTROPIC_DISTRIB.call("NdH", "XdH", "YdH", "roughness", "roughness") + ";\n" +
                             "       float G = " + BrdfFunction.GGX_GEOMETRY.call("VdH", "NdV", "roughness") + "*" + BrdfFunction.GGX_GEOMETRY.call("LdH", "NdL", "roughness") + ";\n" +
                             "       vec3 F  = " + BrdfFunction.FRESNEL_SCHLICK.call("VdH", "F0", "vec3(1.0)") + ";\n" +

                             "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n" +
                             "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);           \n" +
                             "   }                                                                        \n");

    /**
     * Used as the GLSL function name and, upper-cased with _FUNC appended, as the outer guard
     * macro, as in IBL_LIGHT_FUNC.
     */
    public final String functionName;
    public final String shaderFunction;

    /**
     * Because of the outer guard, a shader that pastes the same model twice compiles one
     * definition, while the inner guards still remove helpers shared between models.
     */
    LightingModel(String name, String functionCode) {
        functionName = name;

        String definition = functionName.toUpperCase() + "_FUNC \n";

        shaderFunction = "#ifndef " + definition +
                         "\n#define " + definition + "\n" +
                         functionCode + "#endif\n";
    }

    /**
     * Produces, for example, ponctual_light(light,N,X,Y,V,r,F0,out) from the given argument texts.
     * The argument order must follow the generated signature, which lists F0 after roughness for
     * the point and directional models but before it for ibl_light.
     */
    public String call(String... arguments) {
        StringBuilder callFunction = new StringBuilder();

        callFunction.append(functionName).append('(');
        for (int i = 0; i < arguments.length; i++) {
            callFunction.append(arguments[i]);
            if (i < arguments.length - 1) {
                callFunction.append(',');
            }
        }
        callFunction.append(")");

        return callFunction.toString();
    }
}

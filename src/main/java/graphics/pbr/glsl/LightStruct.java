/*
 * Provides GLSL struct declarations, plus related constants, for image-based, point and
 * directional lights. Unlike the function enums, each snippet writes its own include guard, and
 * the constructor stores the text as given. LightingModel prepends the matching snippet before
 * each light function and uses name to type that function's light parameter.
 */
package graphics.pbr.glsl;

public enum LightStruct {
    /**
     * IBLAngle defaults to a quarter turn and sits under its own IBL_ANGLE guard, so a shader that
     * defines that macro and its own IBLAngle beforehand replaces the default. IBL_ALPHA is the
     * roughness at which ibl_light moves from the low/medium blend to the medium/high one. It is
     * 0.25 under SHADER_VERSION_10, giving inverses 4 and 1.333, and otherwise 0.0625, giving 16
     * and about 1.0667. ibl_light reads envTexture in the order low, medium, high; lutTexture
     * exists only when useLutTexture is defined.
     */
    IBL_LIGHT_STRUCT("ImageBasedLight",
                     /* language=GLSL */
                     "#ifndef IBL_LIGHT_STRUCT                                          \n" +
                     "   #define IBL_LIGHT_STRUCT                                            \n" +
                     "   #ifndef IBL_ANGLE                                                   \n" +
                     "       #define IBL_ANGLE                                               \n" +
                     "       const float IBLAngle   = 0.25;                                  \n" +
                     "   #endif                                                              \n" +
                     "   #ifdef SHADER_VERSION_10                                            \n" +
                     "       const float IBL_ALPHA = 0.25;                                   \n" +
                     "   #else                                                               \n" +
                     "       const float IBL_ALPHA = 0.0625;                                 \n" +
                     "   #endif                                                              \n" +
                     "   const float INV_IBL_ALPHA = 1.0 / IBL_ALPHA;                        \n" +
                     "   const float INV_ONE_MINUS_IBL_ALPHA = 1.0 / (1.0 - IBL_ALPHA);      \n" +
                     "   struct ImageBasedLight {                                            \n" +
                     "       samplerCube envTexture[3];                                      \n" +
                     "       float envCoeffs[3];                                             \n" +
                     "       float envOffsets[3];                                             \n" +
                     "       #ifdef useLutTexture                                            \n" +
                     "           sampler2D lutTexture;                                       \n" +
                     "       #endif                                                          \n" +
                     "       mat4 diffuseSH[3];                                              \n" +
                     "   };                                                                  \n" +
                     "#endif                                                                 \n"),

    /**
     * followCamera scales the camera position that ponctual_light adds to position, so 0.0 keeps
     * position in world space and 1.0 makes it an offset from the camera.
     */
    PONCTUAL_LIGHT_STRUCT("PonctualLight",
                          /* language=GLSL */
                          "#ifndef PONCTUAL_LIGHT_STRUCT                                     \n" +
                          "   #define PONCTUAL_LIGHT_STRUCT                                       \n" +
                          "   struct PonctualLight {                                              \n" +
                          "       vec3 color;                                                     \n" +
                          "       vec3 position;                                                  \n" +
                          "       float followCamera;                                             \n" +
                          "   };                                                                  \n" +
                          "#endif                                                                 \n"),

    /**
     * directional_light normalizes direction and uses it as the vector from the surface toward the
     * light.
     */
    DIRECTIONAL_LIGHT_STRUCT("DirectionalLight",
                             /* language=GLSL */
                             "#ifndef DIRECTIONAL_LIGHT_STRUCT                                  \n" +
                             "   #define DIRECTIONAL_LIGHT_STRUCT                                    \n" +
                             "   struct DirectionalLight {                                           \n" +
                             "       vec3 color;                                                     \n" +
                             "       vec3 direction;                                                 \n" +
                             "       float followCamera;                                             \n" +
                             "   };                                                                  \n" +
                             "#endif                                                                 \n");

    /**
     * The struct type name spliced into light function signatures; it must equal the struct
     * declared in shaderStruct.
     */
    public final String name;
    public final String shaderStruct;

    LightStruct(String name, String structCode) {
        this.name = name;
        shaderStruct = structCode;
    }
}

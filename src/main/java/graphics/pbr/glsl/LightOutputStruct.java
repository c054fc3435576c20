/*
 * Supplies the GLSL LightOutput struct that each generated light function takes as an inout
 * accumulator for diffuse and specular colour.
 */
package graphics.pbr.glsl;

public enum LightOutputStruct {
    /**
     * Carries its own #ifndef LIGHT_CALCULATION_OUTPUT guard, since the constructor stores
     * structCode unchanged. Each lighting model prepends it, and the guard keeps a single
     * declaration.
     */
    LIGHT_CALCULATION_OUTPUT("LightOutput",
                             // language=GLSL
                             "#ifndef LIGHT_CALCULATION_OUTPUT                                       \n" +
                             "   #define LIGHT_CALCULATION_OUTPUT                                         \n" +
                             "   struct LightOutput {                                                     \n" +
                             "       vec3 diffuseColor;                                                   \n" +
                             "       vec3 specularColor;                                                  \n" +
                             "   };                                                                       \n" +
                             "#endif                                                                      \n");

    /**
     * The struct type name, spliced into generated function signatures, so it must match the name
     * declared in shaderStruct.
     */
    public final String name;
    public final String shaderStruct;

    LightOutputStruct(String name, String structCode) {
        this.name = name;
        this.shaderStruct = structCode;
    }
}

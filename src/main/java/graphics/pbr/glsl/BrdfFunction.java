/*
 * Holds GLSL source text for BRDF terms and small math helpers as enum constants, ready to be
 * concatenated into a shader. Each constructor wraps its snippet in an #ifndef/#define guard built
 * from the function name, so the same snippet can be pasted several times and the GLSL
 * preprocessor keeps only the first copy. A constant that needs a helper prepends that helper's
 * guarded text, and call() produces the matching GLSL call expression for inlining into other
 * snippets.
 */
package graphics.pbr.glsl;

public enum BrdfFunction {
    /**
     * Anisotropic GTR2 distribution D = 1 / (Pi·ax·ay·((HdX/ax)² + (HdY/ay)² + NdH²)²); with ax =
     * ay = 1, NdH = 1 and HdX = HdY = 0 it gives 1/Pi. Pi is declared by none of these snippets,
     * so the shader must declare it before this text.
     */
    GTR2_ANISOTROPIC_DISTRIB("GTR2_AnisotropicDistribution",
                             /* language=GLSL */            MathFunction.SQUARE.shaderFunction +
                                                            "float GTR2_AnisotropicDistribution(float NdH, float HdX, float HdY, float ax, float ay) {  \n" +
                                                            "    return 1.0 / (Pi * ax * ay * sqr(sqr(HdX / ax) + sqr(HdY / ay) + NdH * NdH));          \n" +
                                                            "}                                                                                          \n"),

    /**
     * VdN is squared in place, so at VdN = 0 the tangent term divides by zero; callers clamp VdN
     * to at least 0 but not above it.
     */
    GGX_GEOMETRY("GGX_GeometryTerm",
                 /* language=GLSL */
                 "float GGX_GeometryTerm(float VdH, float VdN, float alpha) {                    \n" +
                 "    VdN = VdN * VdN;                                                           \n" +
                 "    float tan2 = (1.0 - VdN)/VdN;                                              \n" +
                 "    return 2.0 / (1.0 + sqrt(1.0 + alpha * alpha * tan2));                     \n" +
                 "}                                                                              \n"),

    /**
     * Weights F90 − F0 by 2 raised to a quadratic in cosThetaI. At cosThetaI = 0 the exponent is
     * 0, so the result is F90. At cosThetaI = 1 the exponent is −12.53789, about 0.00017, so the
     * result is almost F0.
     */
    FRESNEL_SCHLICK("FresnelSchlick",
                    /* language=GLSL */            MathFunction.POW_FIVE.shaderFunction +
                    "vec3 FresnelSchlick(float cosThetaI, vec3 F0, vec3 F90) {                      \n" +
                    "   float sphg = pow(2.0, (-5.55473*cosThetaI - 6.98316) * cosThetaI);\n" +
                    "   return F0 + (F90 - F0) * sphg;\n" +
                    "}                                                                              \n"),

    /**
     * Reads getRoughness(), which the including shader must provide, and keeps the result away
     * from zero. With SHADER_VERSION_10 defined it is floored at 0.005; otherwise it is squared
     * and 0.005 is added, so 0.5 becomes 0.255.
     */
    LINEARISE_ROUGH("linearRoughness",
                    /* language=GLSL */            MathFunction.SQUARE.shaderFunction +
                                                   "float linearRoughness(float roughness) {                                       \n" +
                                                   "#ifdef SHADER_VERSION_10                                                       \n" +
                                                   "    return max(getRoughness(), 0.005);                                         \n" +
                                                   "#else                                                                          \n" +
                                                   "    return sqr(getRoughness()) + 0.005;                                        \n" +
                                                   "#endif                                                                         \n" +
                                                   "}                                                                              \n");

    /**
     * Shared GLSL helpers, guarded and called the same way as the outer constants; BRDF snippets
     * prepend the shaderFunction of the helpers they use.
     */
    public enum MathFunction {
        SQUARE("sqr",
               // language=GLSL
               "   float sqr(float x) {                                                  \n" +
               "       return x*x;                                                       \n" +
               "   }                                                                     \n"),

        /**
         * Computes x⁵ as (x²)²·x through sqr, so SQUARE's text must come earlier in the shader.
         */
        POW_FIVE("pow5",
                 // language=GLSL
                 "   float pow5(float x) {                                                 \n" +
                 "       return sqr(sqr(x)) * x;                                           \n" +
                 "   }                                                                     \n"),

        /**
         * Rotates v about the Y axis by a full turns (angle = a·2·Pi): with a = 0.25 the vector
         * (1, 0, 0) becomes (0, 0, −1).
         */
        ROTATE_VECTOR("rotate",
                      // language=GLSL
                      "vec3 rotate(vec3 v, float a) {                                                 \n" +
                      "    float angle =a*2.0*Pi;                                                     \n" +
                      "    float ca = cos(angle);                                                     \n" +
                      "    float sa = sin(angle);                                                     \n" +
                      "    return vec3(v.x*ca+v.z*sa, v.y, v.z*ca-v.x*sa);                            \n" +
                      "}                                                                              \n");

        /**
         * Serves both as the GLSL identifier that call() emits and as the stem of the guard macro,
         * so it must equal the name declared in functionCode.
         */
        public final String functionName;
        public final String shaderFunction;

        MathFunction(String name, String functionCode) {
            functionName = name;
            // The guard macro is the upper-cased name plus _FUNC, so sqr gives SQR_FUNC; two
            // constants whose names upper-case alike would share a guard, and the second text
            // would be dropped.
            String definition = functionName.toUpperCase() + "_FUNC \n";

            shaderFunction = "#ifndef " + definition +
                             "\n#define " + definition + "\n" +
                             functionCode + "#endif\n";
        }

        /**
         * Joins the arguments with commas and no spaces inside name(...); with no arguments the
         * result is name().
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


    public final String functionName;
    public final String shaderFunction;

    /**
     * Uses the same guard scheme as MathFunction, so a shader holding both GGX-based light models
     * keeps one copy of each BRDF term.
     */
    BrdfFunction(String name, String functionCode) {
        functionName = name;
        String definition = functionName.toUpperCase() + "_FUNC \n";

        shaderFunction = "#ifndef " + definition +
                         "\n#define " + definition + "\n" +
                         functionCode + "#endif\n";
    }

    /**
     * Builds the GLSL call text, so FRESNEL_SCHLICK.call("NdV", "F0", "vec3(1.0)") returns
     * FresnelSchlick(NdV,F0,vec3(1.0)). Arguments are pasted verbatim, so each must already be
     * valid GLSL.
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

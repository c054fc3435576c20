/*
 * Builds the GLSL source of a physically based material shader and stores it once per Quality
 * level in a map that getProvider reads. The vertex stage moves positions, normals and tangents
 * into world space. The fragment stage reads material values from optional textures and uniforms,
 * decodes the shading normal, and adds image-based, point and directional lighting before writing
 * a gamma-encoded colour. Preprocessor flags such as diffuseTextureFlag or tangentFlag decide
 * which declarations and code paths compile, so both stages must declare matching varyings under
 * the same flags. Both source methods are static and build fresh text on every call.
 */
package app.render.shader.providers;

import java.util.EnumMap;
import java.util.Map;

import app.poi.map.MapController.Quality;
import app.render.shader.config.ShaderConfig;
import render.shader.texture.TextureShaderChunks;
import graphics.pbr.glsl.BrdfFunction;
import graphics.pbr.glsl.LightOutputStruct;
import graphics.pbr.glsl.LightingModel;
import graphics.pbr.glsl.LightStruct;

/**
 * Hands out ShaderConfig objects by Quality through getProvider. The constructor fills entries for
 * LOW, MEDIUM and HIGH, so a lookup works only after construction. Any other key throws unless
 * someone has added it to the public map.
 */
public class PbrShaderProvider implements ShaderProvider {

    /**
     * Lookup table behind getProvider. EnumMap keeps its keys in the enum's declaration order and
     * rejects null keys on put. The field is public and mutable, so outside code can replace or
     * add entries, and getProvider returns whatever is stored at the moment of the call.
     */
    public Map<Quality, ShaderConfig> shaders = new EnumMap<>(Quality.class);

    /**
     * Fills the map with three configs. Each call to vertexShaderSource and fragmentShaderSource
     * rebuilds the text, so the three configs hold equal but separate strings. The Quality passed
     * to ShaderConfig is the only value that differs between them, and a later put with the same
     * key replaces the earlier entry.
     */
    public PbrShaderProvider() {
            // The LOW entry carries the same shader text as MEDIUM and HIGH. Any difference
            // between levels therefore depends on the Quality value the config carries, not on the
            // source.
            shaders.put(Quality.LOW, new ShaderConfig(Quality.LOW, vertexShaderSource(), fragmentShaderSource()));
            // MEDIUM entry, built the same way as LOW with its own freshly generated strings.
            shaders.put(Quality.MEDIUM, new ShaderConfig(Quality.MEDIUM, vertexShaderSource(), fragmentShaderSource()));
            // HIGH entry, built the same way; it is the last put, so the map holds exactly these
            // three keys when the constructor returns.
            shaders.put(Quality.HIGH, new ShaderConfig(Quality.HIGH, vertexShaderSource(), fragmentShaderSource()));
    }

    /**
     * Returns the vertex stage. It transforms a_position by u_worldTrans into world space and
     * keeps that position as v_position, which the fragment stage uses for its view vector. It
     * multiplies the normal and the optional tangent by u_normalMatrix and projects the world
     * position with u_projViewTrans. Any varying that the fragment stage reads under a flag must
     * also be declared here under the same flag, or the program fails to link when that flag is
     * set. The ten texture-coordinate attributes are declared whatever flags are set.
     */
    public static String vertexShaderSource() {
            // The result is one concatenated expression. Each piece ends in a newline so that
            // every preprocessor directive stands on its own line, which GLSL requires. The
            // TextureShaderChunks pieces are spliced in at the top of main, so they run before the
            // position math and must be valid declarations or statements at that point in the
            // body. Normals and tangents leave this stage unnormalized; getNormalPBR in the
            // fragment stage normalizes its final result after interpolation.
            return
            /**
             *
             ***************************** VERTEX SHADER **********************************
             *
             * Computes the world-space position, the normal and the tangent, and inserts
             * the texture coordinate chunks.
             *
             */
                "#ifdef GL_ES                                                                       \n" +//
                "    precision highp float;                                                         \n" +//
                "#endif                                                                             \n" +//
                "attribute vec3 a_position;                                                         \n" +//
                "attribute vec3 a_normal;                                                           \n" +//
                "#if defined(tangentFlag)                                                           \n" +//
                "    attribute vec3 a_tangent;                                                      \n" +//
                "    attribute vec3 a_binormal;                                                     \n" +//
                "#endif                                                                             \n" +//
                "attribute vec2 a_texCoord0;                                                        \n" +//
                "attribute vec2 a_texCoord1;                                                        \n" +//
                "attribute vec2 a_texCoord2;                                                        \n" +//
                "attribute vec2 a_texCoord3;                                                        \n" +//
                "attribute vec2 a_texCoord4;                                                        \n" +//
                "attribute vec2 a_texCoord5;                                                        \n" +//
                "attribute vec2 a_texCoord6;                                                        \n" +//
                "attribute vec2 a_texCoord7;                                                        \n" +//
                "attribute vec2 a_texCoord8;                                                        \n" +//
                "attribute vec2 a_texCoord9;                                                        \n" +//
                "uniform mat4 u_worldTrans;                                                         \n" +//
                "uniform mat4 u_projViewTrans;                                                      \n" +//
                "uniform mat4 u_viewTrans;                                                          \n" +//
                "uniform mat4 u_viewWorldTrans;                                                     \n" +//
                "uniform mat3 u_normalMatrix;                                                       \n" +//
                "uniform vec3 u_cameraDirection;        \n" +//
                "uniform vec3 u_cameraUp;                      \n" +//
                "#ifdef textureRotationFlag                                                         \n" +//
                "   uniform mat3 u_textureRotation;                                         \n" +//
                "#endif                                                                     \n" +//
                "#ifdef diffuseTextureFlag                                                          \n" +//
                "    uniform vec4 u_diffuseUVTransform;                                             \n" +//
                "#endif                                                                             \n" +//
                "#ifdef metallicRoughnessTextureFlag                                                 \n" +//
                "    uniform vec4 u_metallicRoughnessUVTransform;                                    \n" +//
                "#endif                                                                              \n" +//
                "#ifdef normalTextureFlag                                                           \n" +//
                "    uniform vec4 u_normalUVTransform;                                              \n" +//
                "#endif                                                                             \n" +//
                "#ifdef bumpTextureFlag                                                     \n" +//
                "    uniform vec4 u_secondNormalUVTransform;                                \n" +//
                "#endif                                                                     \n" +//
                "#ifdef emissiveTextureFlag                                                         \n" +//
                "    uniform vec4 u_emissiveUVTransform;                                            \n" +//
                "#endif                                                                             \n" +//
                "#ifdef atlasTextureFlag                                                            \n" +//
                "    uniform vec4 u_atlasUVTransform;                                               \n" +//
                "#endif                                                                             \n" +//
                /** Declare world-space position, shading normal and texture coordinates. */
                "varying vec3 v_position;                      \n" +//
                "varying vec3 v_normal;                          \n" +//
                "#ifdef tangentFlag                                                                 \n" +//
                "    varying vec3 v_tangent;                                                        \n" +//
                "#endif                                                                             \n" +//
                "#ifdef diffuseTextureFlag                                                          \n" +//
                "    varying vec2 v_diffuseUV;                                                      \n" +//
                "#endif                                                                             \n" +//
                "#ifdef  metallicRoughnessTextureFlag                                               \n" +//
                "    varying vec2 v_metallicRoughnessUV;                                            \n" +//
                "#endif                                                                             \n" +//
                "#ifdef normalTextureFlag                                                           \n" +//
                "    varying vec2 v_normalUV;                                                       \n" +//
                "#endif                                                                             \n" +//
                "#ifdef bumpTextureFlag                                                     \n" +//
                "    varying vec2 v_secondNormalUV;                                                 \n" +//
                "#endif                                                                             \n" +//
                "#ifdef ambientTextureFlag                                                          \n" +//
                "    varying vec2 v_ambientUV;                                                      \n" +//
                "#endif                                                                             \n" +//
                "#ifdef emissiveTextureFlag                                                         \n" +//
                "    varying vec2 v_emissiveUV;                                                     \n" +//
                "#endif                                                                             \n" +//
                "#ifdef  atlasTextureFlag                                               \n" +//
                "    varying vec2 v_atlasUV;                                            \n" +//
                "#endif                                                                             \n" +//
                "void main() {                                                                  \n" +//
                TextureShaderChunks.texCoordsDeclarations +
                TextureShaderChunks.diffuseTextureDefine +
                TextureShaderChunks.metallicRoughnessTextureDefine +
                TextureShaderChunks.normalTextureDefine +
                TextureShaderChunks.bumpTextureDefine +
                TextureShaderChunks.ambientTextureDefine +
                TextureShaderChunks.emissiveTextureDefine +
                TextureShaderChunks.atlasTextureDefine +
                "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n" +//
                "    v_position = worldPos.xyz;                                                 \n" +//
                "    vec4 viewPos = u_projViewTrans * worldPos;                                 \n" +//
                "    v_normal = u_normalMatrix * a_normal;                                      \n" +//
                "    #if defined(tangentFlag)                                                   \n" +//
                "        v_tangent = u_normalMatrix * a_tangent;                                \n" +//
                "    #endif                                                                     \n" +//
                "    gl_Position = u_projViewTrans * worldPos;                                  \n" +//
                "}";
    }

    /**
     * Returns the config stored for the requested Quality. It checks containsKey first, so a
     * missing key fails with an exception instead of yielding null. EnumMap.containsKey returns
     * false for null, so a null argument also ends in the IllegalArgumentException, with "null" in
     * its message.
     */
    @Override
    public ShaderConfig getProvider(Quality quality) {
        // The message includes the key's toString. With only the constructor's entries, any
        // Quality constant other than LOW, MEDIUM and HIGH lands here.
        if(!shaders.containsKey(quality)) throw new IllegalArgumentException("Unsuported resolution type : " + quality);
        // Returns the stored instance itself. Every caller asking for the same Quality gets the
        // same ShaderConfig object, so any change made to that object is seen by all of them.
        return shaders.get(quality);
    }

    /**
     * Returns the fragment stage as one string built in order. The order is: material declarations
     * and getters, shared math and colour helpers, normal decoding, the light structs and lighting
     * functions from the graphics.pbr.glsl enums, and finally main. GLSL needs each function and
     * struct declared before use, so the append order is part of the contract. The lighting
     * functions must follow the LIGHT_CALCULATION_OUTPUT struct they write into, and main must
     * come last. The Java comments between the appends are not part of the output.
     */
    public static String fragmentShaderSource() {
        // When a flag is absent, the getters in the first block fall back to defaults. getDiffuse
        // yields opaque black (0,0,0,1), getEmissive yields zero, and getAmbient, getRoughness and
        // getMetallic yield 1.0. When both a texture and a factor are set, they multiply: a green
        // value of 0.5 with u_roughness 0.4 gives roughness 0.2. Roughness comes from the green
        // channel and metallic from the blue channel of the same texture. Because metallic
        // defaults to 1, a material with neither metallicRoughnessTextureFlag nor metallicFlag
        // shades as fully metallic and loses its diffuse term.
        StringBuilder builder = new StringBuilder();
        // Under atlasTextureFlag, getTexPosition reads the red channel of u_atlasTexture, scales
        // it by u_nbTextureAtlas and floors it into 0..count-1. With 4 tiles, red 0.6 gives
        // floor(2.4) = 2, and red 1.0 gives 4, clamped to 3. getAtlasPosition then maps a UV into
        // that tile. Tile 2 with texInfo (0.25, 0, 0.25, 1) and UV (1.3, 0.5) gives (0.5, 0) +
        // (0.075, 0.5) = (0.575, 0.5); fract wraps the UV inside the tile. Without the flag, the
        // index is 0 and the UV passes through unchanged.
        builder.append(
                /**
                 ****************************** MATERIAL GLSL FRAGMENT COMPUTING ********************************
                 *
                 * Compute every material's component for this fragment.
                 * Depending on register material define for this shader, some
                 * components (ambient/diffuse/metalic...) will not be computed
                 ***/
                "#ifdef GL_ES                                                                       \n" +//
                        "    precision highp float;                                                         \n" +//
                        "#endif                                                                             \n" +//
                        "const float Pi = 3.14159265;                                                   \n" +//
                        "const float InvPi = 0.31830988618379067154;                                    \n" +//
                        "const float Phi = 2.39996322973;                                               \n" +//
                        "const float Gamma = 2.4;                                                       \n" +//
                        "const float InvGamma = 1.0 / Gamma;                                            \n" +//
                        "const float phi = Pi / 3.0;                                                    \n" +//
                        "const float theta1 = 5.0 * Pi / 3.0;                                           \n" +//
                        "const float theta2 = 3.0 * Pi / 4.0;                                           \n" +//
                        "const vec3 lightAngle1 = vec3(-sin(phi)*cos(theta1), cos(phi), -sin(phi)*sin(theta1));\n" +//
                        "const vec3 lightAngle2 = vec3(-sin(phi)*cos(theta2), cos(phi), -sin(phi)*sin(theta2));\n" +//
                        "#ifdef diffuseTextureFlag                                                          \n" +//
                        "    uniform sampler2D u_diffuseTexture;                                            \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef diffuseTextureFlag                                                          \n" +//
                        "    uniform vec4 u_diffuseUVAtlasTransform;                                        \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef metallicRoughnessTextureFlag                                                \n" +//
                        "    uniform sampler2D u_metallicRoughnessTexture;                                  \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef metallicRoughnessTextureFlag                                                          \n" +//
                        "    uniform vec4 u_metallicRoughnessUVAtlasTransform;                                        \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef ambientTextureFlag                                                          \n" +//
                        "    uniform sampler2D u_ambientTexture;                                            \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef normalTextureFlag                                                           \n" +//
                        "    uniform sampler2D u_normalTexture;                                             \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef normalTextureFlag                                                          \n" +//
                        "    uniform vec4 u_normalUVAtlasTransform;                                        \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef bumpTextureFlag                                                     \n" +//
                        "    uniform sampler2D u_secondNormalTexture;                               \n" +//
                        "#endif                                                                     \n" +//
                        "#ifdef emissiveTextureFlag                                                         \n" +//
                        "    uniform sampler2D u_emissiveTexture;                                           \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef emissiveTextureFlag                                                          \n" +//
                        "    uniform vec4 u_emissiveUVAtlasTransform;                                        \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef atlasTextureFlag                                                            \n" +//
                        "    uniform sampler2D u_atlasTexture;                                              \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef atlasTextureFlag                                                            \n" +//
                        "    uniform vec4 u_atlasUVTransform;                                               \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef alphaTestFlag                                                           \n" +//
                        "    uniform float u_alphaTest;                                                 \n" +//
                        "#endif                                                                         \n" +//
                        "#ifdef diffuseColorFlag                                                            \n" +//
                        "    uniform vec4 u_diffuseColor;                                                   \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef emissiveColorFlag                                                           \n" +//
                        "    uniform vec4 u_emissiveColor;                                                  \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef roughnessFlag                                                               \n" +//
                        "    uniform float u_roughness;                                                     \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef metallicFlag                                                               \n" +//
                        "    uniform float u_metallic;                                                     \n" +//
                        "#endif                                                                             \n" +//
                        /** Uniform for light computing shader function */
                        "uniform vec4 u_cameraPosition;          \n" +//
                        "uniform vec3 u_cameraDirection;        \n" +//
                        "uniform vec3 u_cameraUp;                      \n" +//
                        "uniform vec3 u_luminosity;                  \n" +//
                        "uniform float u_contrast;                     \n" +//
                        "uniform float u_saturation;                 \n" +//
                        "uniform float u_isDoubleSided;                                                 \n" +//
                        /** Unpack values from the vertex shader */
                        "varying vec3 v_position;                      \n" +//
                        "varying vec3 v_normal;                          \n" +//
                        "#ifdef tangentFlag                                                                 \n" +//
                        "    varying vec3 v_tangent;                                                        \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef diffuseTextureFlag                                                          \n" +//
                        "    varying vec2 v_diffuseUV;                                                      \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef  metallicRoughnessTextureFlag                                               \n" +//
                        "    varying vec2 v_metallicRoughnessUV;                                            \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef normalTextureFlag                                                           \n" +//
                        "    varying vec2 v_normalUV;                                                       \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef bumpTextureFlag                                                     \n" +//
                        "    varying vec2 v_secondNormalUV;                                                 \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef ambientTextureFlag                                                          \n" +//
                        "    varying vec2 v_ambientUV;                                                      \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef emissiveTextureFlag                                                         \n" +//
                        "    varying vec2 v_emissiveUV;                                                     \n" +//
                        "#endif                                                                             \n" +//
                        "#ifdef  atlasTextureFlag                                               \n" +//
                        "    varying vec2 v_atlasUV;                                            \n" +//
                        "#endif                                                                             \n" +//

                        "#ifndef ATLAS_TRANSFORM                                                                \n" +//
                        "#define ATLAS_TRANSFORM                                                        \n" +//
                        "uniform float u_nbTextureAtlas;                                                \n" +//
                        "float getTexPosition() {                                                       \n" +//
                        "   #ifdef atlasTextureFlag                                                     \n" +//
                        "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n" +//
                        "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n" +//
                        "   #else                                                                       \n" +//
                        "       return 0.0;                                                             \n" +//
                        "   #endif                                                                      \n" +//
                        "}                                                                              \n" +//
                        "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n" +//
                        "   #ifdef atlasTextureFlag                                                     \n" +//
                        "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n" +//
                        "   #else                                                                       \n" +//
                        "       return texPos;                                                          \n" +//
                        "   #endif                                                                      \n" +//
                        "}                                                                              \n" +//
                        "#endif                                                                         \n" +//
                        "vec4 getDiffuse() {                                                                                            \n" +//
                        "    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n" +//
                        "        vec4 diffuse = texture2D(                                                                              \n" +//
                        "            u_diffuseTexture,                                                                                  \n" +//
                        "            getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition())                                           \n" +//
                        "        ) * u_diffuseColor;                                                                                    \n" +//
                        "    #elif defined(diffuseTextureFlag)                                                                          \n" +//
                        "        vec4 diffuse = texture2D(u_diffuseTexture, getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition()));  \n" +//
                        "    #elif defined(diffuseColorFlag)                                                                            \n" +//
                        "        vec4 diffuse = u_diffuseColor;                                                                         \n" +//
                        "    #else                                                                                                      \n" +//
                        "        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n" +//
                        "    #endif                                                                                                     \n" +//
                        "    return diffuse;                                                                                            \n" +//
                        "}                                                                                                              \n" +//
                        "#ifndef ATLAS_TRANSFORM                                                                \n" +//
                        "#define ATLAS_TRANSFORM                                                        \n" +//
                        "uniform float u_nbTextureAtlas;                                                \n" +//
                        "float getTexPosition() {                                                       \n" +//
                        "   #ifdef atlasTextureFlag                                                     \n" +//
                        "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n" +//
                        "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n" +//
                        "   #else                                                                       \n" +//
                        "       return 0.0;                                                             \n" +//
                        "   #endif                                                                      \n" +//
                        "}                                                                              \n" +//
                        "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n" +//
                        "   #ifdef atlasTextureFlag                                                     \n" +//
                        "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n" +//
                        "   #else                                                                       \n" +//
                        "       return texPos;                                                          \n" +//
                        "   #endif                                                                      \n" +//
                        "}                                                                              \n" +//
                        "#endif                                                                         \n" +//
                        "float getRoughness() {                                                                                         \n" +//
                        "    #ifdef metallicRoughnessTextureFlag                                                                        \n" +//
                        "        float roughness = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).g;                      \n" +//
                        "    #else                                                                                                      \n" +//
                        "        float roughness = 1.0;                                                                                 \n" +//
                        "    #endif                                                                                                     \n" +//
                        "    #if defined(roughnessFlag)                                                                                 \n" +//
                        "        roughness *= u_roughness;                                                                              \n" +//
                        "    #endif                                                                                                     \n" +//
                        "    return roughness;                                                                                          \n" +//
                        "}                                                                                                              \n" +//
                        "float getMetallic() {                                                                                          \n" +//
                        "    #ifdef metallicRoughnessTextureFlag                                                                \n" +//
                        "        float metallic = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).b;               \n" +//
                        "    #else                                                                                              \n" +//
                        "        float metallic = 1.0;                                                                          \n" +//
                        "    #endif                                                                                             \n" +//
                        "    #if defined(metallicFlag)                                                                          \n" +//
                        "        metallic *= u_metallic;                                                                        \n" +//
                        "    #endif                                                                                             \n" +//
                        "    return metallic;                                                                                   \n" +//
                        "}                                                                                                      \n" +//
                        "#ifndef ATLAS_TRANSFORM                                                                \n" +//
                        "#define ATLAS_TRANSFORM                                                        \n" +//
                        "uniform float u_nbTextureAtlas;                                                \n" +//
                        "float getTexPosition() {                                                       \n" +//
                        "   #ifdef atlasTextureFlag                                                     \n" +//
                        "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n" +//
                        "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n" +//
                        "   #else                                                                       \n" +//
                        "       return 0.0;                                                             \n" +//
                        "   #endif                                                                      \n" +//
                        "}                                                                              \n" +//
                        "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n" +//
                        "   #ifdef atlasTextureFlag                                                     \n" +//
                        "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n" +//
                        "   #else                                                                       \n" +//
                        "       return texPos;                                                          \n" +//
                        "   #endif                                                                      \n" +//
                        "}                                                                              \n" +//
                        "#endif                                                                         \n" +//
                        "vec3 getEmissive() {                                                                                           \n" +//
                        "    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n" +//
                        "        vec3 emissive = texture2D(                                                                             \n" +//
                        "            u_emissiveTexture,                                                                                 \n" +//
                        "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())                                         \n" +//
                        "        ).rgb * u_emissiveColor.rgb;                                                                           \n" +//
                        "    #elif defined(emissiveTextureFlag)                                                                         \n" +//
                        "        vec3 emissive = texture2D(                                                                             \n" +//
                        "            u_emissiveTexture,                                                                                 \n" +//
                        "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())).rgb;                                   \n" +//
                        "     #elif defined(emissiveColorFlag)                                                                          \n" +//
                        "        vec3 emissive = u_emissiveColor.rgb;                                                                   \n" +//
                        "     #else                                                                                                     \n" +//
                        "        vec3 emissive = vec3(0.);                                                                              \n" +//
                        "     #endif                                                                                                    \n" +//
                        "     return emissive;                                                                                          \n" +//
                        "}                                                                                                              \n" +//
                        "vec3 getAmbient() {                                                                                            \n" +//
                        "#ifdef ambientTextureFlag                                                                                      \n" +//
                        "    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n" +//
                        "#else                                                                                                          \n" +//
                        "    return vec3(1.0);                                                                                          \n" +//
                        "#endif                                                                                                         \n" +//
                        "}                                                                                                              \n");
        // The helpers appended from here come after the material getters and before getNormalPBR
        // and main, which call them. getNormalPBR maps a normal-map texel from [0,1] to [-1,1], so
        // (0.5, 0.5, 1.0) becomes (0, 0, 1) and leaves the surface normal unchanged. Its tangent
        // frame comes from v_tangent made orthogonal to v_normal. Without tangentFlag, the frame
        // comes from a cross product with the z axis instead, switched to the x axis once
        // |normal.z| reaches 0.999, where that cross product would vanish. A bump texture is
        // applied on top of the normal-map result in a second frame.
        builder.append(BrdfFunction.MathFunction.SQUARE.shaderFunction);
        // Main uses ROTATE_VECTOR with IBLAngle on both the reflection vector and the normal
        // before sampling the environment. This turns the image-based lighting by that angle
        // relative to the scene.
        builder.append(BrdfFunction.MathFunction.ROTATE_VECTOR.shaderFunction);
        // The sRGB decode divides values at or below 0.04045 by 12.92 and maps the others through
        // ((c+0.055)/1.055)^2.4. So 0.04 becomes about 0.0031 and 0.5 about 0.214. Main applies
        // this decode only to albedo and emissive. The ATLAS_TRANSFORM block appended next is
        // skipped by its #ifndef guard, as are the copies between the getters, because the first
        // copy already defined the macro. Only the copy ahead of getDiffuse compiles, so changes
        // to atlas logic take effect there.
        builder.append(BrdfFunction.MathFunction.POW_FIVE.shaderFunction)
                .append("float srgb_to_linear(float c) {                                                \n" +//
                        "    float lin = c <= 0.04045 ? c/12.92 : pow(((c+0.055)/1.055), 2.4);          \n" +//
                        "    return lin;                                                                \n" +//
                        "}                                                                              \n" +//
                        "vec3 srgb_to_linear(vec3 c) {                                                  \n" +//
                        "    return vec3(srgb_to_linear(c.x), srgb_to_linear(c.y), srgb_to_linear(c.z));\n" +//
                        "}                                                                              \n")
                .append("#ifndef ATLAS_TRANSFORM                                                                \n" +//
                        "#define ATLAS_TRANSFORM                                                        \n" +//
                        "uniform float u_nbTextureAtlas;                                                \n" +//
                        "float getTexPosition() {                                                       \n" +//
                        "   #ifdef atlasTextureFlag                                                     \n" +//
                        "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n" +//
                        "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n" +//
                        "   #else                                                                       \n" +//
                        "       return 0.0;                                                             \n" +//
                        "   #endif                                                                      \n" +//
                        "}                                                                              \n" +//
                        "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n" +//
                        "   #ifdef atlasTextureFlag                                                     \n" +//
                        "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n" +//
                        "   #else                                                                       \n" +//
                        "       return texPos;                                                          \n" +//
                        "   #endif                                                                      \n" +//
                        "}                                                                              \n" +//
                        "#endif                                                                         \n")
                /********************************* NORMAL COMPUTING *******************************************
         *
         * Calculate normal. Depending on register textures define for this shader, normal
         * will be caculated by using normal texture and/or bump texture, or if no textures
         * were defined by using the interpolated vertex normal.
         */
                .append("vec3 getNormalPBR() {                                                          \n" +//
                        "    vec3 normal;                                                               \n" +//
                        "    #if defined(normalTextureFlag)                                             \n" +//
                        "        #if defined(tangentFlag)                                               \n" +//
                        "            vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);\n" +//
                        "            vec3 B = cross(v_normal, T);                                       \n" +//
                        "            mat3 tsb = mat3(T, B, normalize(v_normal));                        \n" +//
                        "            vec3 texN = normalize(texture2D(                                   \n" +//
                        "                u_normalTexture,                                               \n" +//
                        "                getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())         \n" +//
                        "            ).xyz * 2.0 - 1.0);                                                \n" +//
                        "            normal = tsb * texN;                                               \n" +//
                        "               #ifdef bumpTextureFlag                                          \n" +//
                        "                       vec3 newBiTan = normalize(cross(normal, v_tangent));    \n" +//
                        "                       vec3 newTan = normalize(cross(newBiTan, normal));       \n" +//
                        "                       tsb = mat3(newTan, -newBiTan, normal);                  \n" +//
                        "                       texN = normalize(texture2D(                             \n" +//
                        "                            u_secondNormalTexture,                             \n" +//
                        "                            v_secondNormalUV).xyz * 2.0 - 1.0);                \n" +//
                        "                       normal = tsb * texN;                                    \n" +//
                        "               #endif                                                          \n" +//
                        "        #else                                                                  \n" +//
                        "           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n" +//
                        "           vec3 X  = normalize(cross(up, v_normal));                           \n" +//
                        "           vec3 Y  = normalize(cross(v_normal, X));                            \n" +//
                        "           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n" +//
                        "           vec3 texN = normalize(texture2D(                                    \n" +//
                        "               u_normalTexture,                                                \n" +//
                        "               getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())          \n" +//
                        "           ).xyz * 2.0 - 1.0);                                                 \n" +//
                        "           normal = tsb * texN;                                                \n" +//
                        "               #ifdef bumpTextureFlag                                          \n" +//
                        "                       vec3 newBiTan = normalize(cross(normal, X));            \n" +//
                        "                       vec3 newTan = normalize(cross(newBiTan, normal));       \n" +//
                        "                       tsb = mat3(newTan, -newBiTan, normal);                  \n" +//
                        "                       texN = normalize(texture2D(                             \n" +//
                        "                           u_secondNormalTexture,                              \n" +//
                        "                           v_secondNormalUV).xyz * 2.0 - 1.0                   \n" +//
                        "                       );                                                      \n" +//
                        "                       normal = tsb * texN;                                    \n" +//
                        "               #endif                                                          \n" +//
                        "        #endif                                                                 \n" +//
                        "    #elif defined(bumpTextureFlag)                                             \n" +//
                        "        #if defined(tangentFlag)                                               \n" +//
                        "           vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);\n" +//
                        "           vec3 B = cross(v_normal, T);                                        \n" +//
                        "           mat3 tsb = mat3(T, B, normalize(v_normal));                         \n" +//
                        "        #else                                                                  \n" +//
                        "           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n" +//
                        "           vec3 X  = normalize(cross(up, v_normal));                           \n" +//
                        "           vec3 Y  = normalize(cross(v_normal, X));                            \n" +//
                        "           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n" +//
                        "        #endif                                                                 \n" +//
                        "        vec3 texN = normalize(                                                 \n" +//
                        "           texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0  \n" +//
                        "        );                                                                     \n" +//
                        "       normal = tsb * texN;                                                    \n" +//
                        "    #else                                                                      \n" +//
                        "        normal = v_normal;                                                     \n" +//
                        "    #endif                                                                     \n" +//
                        "    return normalize(normal);                                                  \n" +//
                        "}                                                                              \n");

        // In main, tr is 1 for single-sided materials and for front faces; for a back face with
        // u_isDoubleSided 1 it is 0, which negates N. F0 is 0.04 at metalness 0 and the linear
        // albedo at 1. The IBL specular blends three decoded environment levels by roughness,
        // split at IBL_ALPHA, then scales by 0.75·metalness + 0.5, a range of 0.5 to 1.25. Each
        // light loop uses the constant bound 5 that GLSL ES requires and stops at its uniform
        // count, so counts above 5 still light only five. The colour is raised to 1/2.4 and
        // clamped to [0,1].
        return builder.append(LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct)
                .append(BrdfFunction.LINEARISE_ROUGH.shaderFunction)
                .append(LightStruct.IBL_LIGHT_STRUCT.shaderStruct)
                .append("uniform " + LightStruct.IBL_LIGHT_STRUCT.name + " u_iblLight;               \n")
                .append(LightStruct.PONCTUAL_LIGHT_STRUCT.shaderStruct)
                .append(LightingModel.PONCTUAL_LIGHTING.shaderFunction)
                .append("uniform int u_nbPonctualLight;                                                 \n" +//
                        "uniform " + LightStruct.PONCTUAL_LIGHT_STRUCT.name + " u_ponctualLight[5];  \n" +//
                        LightStruct.DIRECTIONAL_LIGHT_STRUCT.shaderStruct)
                .append(LightingModel.DIRECTIONAL_LIGHTING.shaderFunction)
                .append("uniform int u_nbDirectionalLight;                                              \n" +//
                        "uniform " + LightStruct.DIRECTIONAL_LIGHT_STRUCT.name + " u_directionalLight[5];\n")

                /******************** PBR LIGHTING COMPUTING **********************************
                 *
                 *
                 * The lighting equation used for PBR shading model can be splited into two
                 * differents light type :
                 *
                 *  - Directional Light : these light like sun have an infinite positon, only a
                 *      a direction is needed to compute direct light from them.
                 *
                 *  - Ponctual Light : these light have a position.
                 *
                 * Image based lighting adds a diffuse and a specular contribution, and the
                 * ambient texture scales the resulting light.
                 *
                 ***/
                .append("void main() {                                                                  \n" +//
                        "    vec3 V          = normalize(u_cameraPosition.xyz - v_position);            \n" +//
                        "    float tr        = clamp(1.0 - u_isDoubleSided + float(gl_FrontFacing), 0., 1.); \n" +// Flip the normal on back faces of double-sided materials.
                        "    vec3 N          = (2.0 * tr - 1.0) * getNormalPBR();                       \n" +//
                        "#ifdef tangentFlag                                                             \n" +//
                        "    vec3 Y          = normalize(cross(N, v_tangent));                          \n" +//
                        "    vec3 X          = normalize(cross(Y, N));                                  \n" +//
                        "#else                                                                          \n" +//
                        "    vec3 up         = abs(N.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n" +//
                        "    vec3 X          = normalize(cross(up, N));                                 \n" +//
                        "    vec3 Y          = normalize(cross(N, X));                                  \n" +//
                        "#endif                                                                         \n" +//
                        "    float roughness  = linearRoughness(getRoughness());                        \n" +//
                        "    float metalness  = getMetallic();                                          \n" +//
                        "    vec4  albedo     = getDiffuse();                                           \n" +//
                        "    albedo.rgb       = srgb_to_linear(albedo.rgb);                             \n" +//  Identify albedo base color. If material is metalic (metalic = 1.), base color is f0.
                        "    vec3  F0         = mix(vec3(0.04), albedo.rgb, metalness);                 \n" +//
                        "    vec3  emissive   = srgb_to_linear(getEmissive().rgb);                      \n" +//  Identify emissive and ambient value.
                        "    vec3  ambient    = getAmbient();                                           \n" +//
                        "#ifdef alphaTestFlag                                                           \n" +//  Discard fragments below the alpha test threshold.
                        "    if(albedo.a < u_alphaTest)                                                 \n" +//
                        "        discard;                                                               \n" +//
                        "#endif                                                                         \n" +//
                        "   " + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name + " result;                \n" +//
                        "   result.specularColor = vec3(0.0);                                           \n" +//
                        "   result.diffuseColor = vec3(0.0);                                            \n" +//  First calculate IBL diffuse/specular contribution
                        "       float NdV       = max(dot(N, V), 0.0);                                  \n" +//
                        "       vec3 refF = " + BrdfFunction.FRESNEL_SCHLICK.call("NdV", "F0", "vec3(1.0)") + ";\n" +//
                        "       vec3 R = " + BrdfFunction.MathFunction.ROTATE_VECTOR.call("normalize(reflect(-V, N))", "IBLAngle") + ";\n" +//
                        "       vec3 low =  exp(u_iblLight.envCoeffs[0] *                                                     textureCube(u_iblLight.envTexture[0], R).rgb +                                    u_iblLight.envOffsets[0]);                                   \n" +
                        "       vec3 medium =  exp(u_iblLight.envCoeffs[1] *                                                     textureCube(u_iblLight.envTexture[1], R).rgb +                                    u_iblLight.envOffsets[1]);                                   \n" +
                        "       vec3 high =  exp(u_iblLight.envCoeffs[2] *                                                     textureCube(u_iblLight.envTexture[2], R).rgb +                                    u_iblLight.envOffsets[2]);                                   \n" +
                        "       vec3 prefilteredColor = mix(mix(low, medium, INV_IBL_ALPHA * roughness),\n" +
                        "                               mix(medium, high, (roughness - IBL_ALPHA) * INV_ONE_MINUS_IBL_ALPHA),\n" +
                        "                               step(IBL_ALPHA, roughness));                    \n" +//
                        "       #ifdef useLutTexture                                                    \n" +//
                        "           vec2 envBRDF  = texture2D(u_iblLight.lutTexture, vec2(NdV, 1.0 - roughness)).rg;\n" +//
                        "           result.specularColor += prefilteredColor * (envBRDF.x * refF + envBRDF.y);           \n" +//
                        "       #else                                                                   \n" +//
                        "           result.specularColor += prefilteredColor * refF;                    \n" +//
                        "       #endif                                                                  \n" +//
                        "       vec3 dir = " + BrdfFunction.MathFunction.ROTATE_VECTOR.call("N", "IBLAngle") + ";\n" +//
                        "       vec4 dirAl = vec4(-1.0 * dir.x, dir.z, dir.y, 1.0);                            \n" +//
                        "       result.diffuseColor += InvPi * (vec3(1.0) - refF) * vec3(                                dot(dirAl, u_iblLight.diffuseSH[0] * dirAl),                                         dot(dirAl, u_iblLight.diffuseSH[1] * dirAl),                                         dot(dirAl, u_iblLight.diffuseSH[2] * dirAl));                 \n" +
                        "   result.specularColor = (0.75 * metalness + 0.5) * result.specularColor;      \n" +//  Scale the IBL specular, then add ponctual (point) and directional (sun) lights.
                        "   for(int iter = 0; iter < 5; ++iter) {                                       \n" +//
                        "       if(iter < u_nbPonctualLight) {                                          \n" +//
                        "           " + LightingModel.PONCTUAL_LIGHTING.call("u_ponctualLight[iter]", "N", "X", "Y",
                        "V", "roughness", "F0", "result") + ";\n" +
                        "       }                                                                       \n" +//
                        "   }                                                                           \n" +//
                        "   for(int iter = 0; iter < 5; ++iter) {                                       \n" +//
                        "       if(iter < u_nbDirectionalLight) {                                          \n" +//
                        "           " + LightingModel.DIRECTIONAL_LIGHTING.call("u_directionalLight[iter]", "N", "X", "Y",
                        "V", "roughness", "F0", "result") + ";\n" +
                        "       }                                                                       \n" +//
                        "   }                                                                           \n" +//  Finaly calculate the final fragment color as a linear value. Lastly convert back the linear color to a non-linear value.
                        "    result.diffuseColor *= (1.0 - metalness) * albedo.rgb;                               \n" +// If metallic value is 1, no diffuse color is returned.
                        "    vec3 finalColor = emissive + ambient.r * (result.diffuseColor + result.specularColor);          \n" +// Emissive value is added to final color as an
                        "    finalColor = pow(finalColor, vec3(InvGamma));                              \n" +//  additionnal light source, ambient scales both the diffuse and the specular color.
                        "    gl_FragColor = clamp(vec4(finalColor, albedo.a), 0., 1.);                  \n" +//
                        "}")
                .toString();
    }
}

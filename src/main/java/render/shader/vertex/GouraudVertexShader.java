/*
 * Builds the text of a GLSL vertex shader that does its lighting per vertex. Besides the world
 * position, the normal and the same UV chunks as the default shader, it writes v_lightColor. Its
 * rgb holds a grey level from a fixed top-down light plus an optional emissive color. Its alpha
 * holds zero, or a view-angle factor when reflectionTextureFlag is defined. The string is
 * concatenated once at class load, and TextureShaderChunks is initialized before its fields are
 * read here. The uniform and varying declarations must precede main, because the chunks inside it
 * assign the UV varyings and read the transform uniforms declared above.
 */
package render.shader.vertex;

import render.shader.texture.TextureShaderChunks;

/**
 * Gouraud光照的顶点shader
 */
public class GouraudVertexShader {
	/**
	 * The light term maps the normal's y component from -1..1 onto 0.375..0.875. An upward unit
	 * normal gives (1 + 2.5) * 0.25 = 0.875, a sideways one 0.625 and a downward one 0.375.
	 * v_normal is not normalized, so a u_normalMatrix that scales shifts these values. The max
	 * only changes channels that a negative emissive color pushes below zero. The fresnel alpha is
	 * the cosine between the normal and the direction to u_cameraPosition, floored at zero. With
	 * both HBMModelFlag and shininessFlag it is scaled by 1 - u_shininess, so a unit normal facing
	 * the camera with shininess 0.25 gives 0.75.
	 */
	public static final String source = 
		"#ifdef GL_ES                                                                       \n" +
		"    precision highp float;                                                         \n" +
		"#endif                                                                             \n" + 
		"attribute vec3 a_position;                                                         \n" +
		"attribute vec3 a_normal;                                                           \n" + 
		"#if defined(tangentFlag) && defined(binormalFlag)                                  \n" + 
		"    attribute vec3 a_tangent;                                                      \n" + 
		"    attribute vec3 a_binormal;                                                     \n" + 
		"#endif                                                                             \n" + 
		"attribute vec2 a_texCoord0;                                                        \n" + 
		"attribute vec2 a_texCoord1;                                                        \n" + 
		"attribute vec2 a_texCoord2;                                                        \n" + 
		"attribute vec2 a_texCoord3;                                                        \n" + 
		"attribute vec2 a_texCoord4;                                                        \n" + 
		"attribute vec2 a_texCoord5;                                                        \n" + 
		"attribute vec2 a_texCoord6;                                                        \n" + 
		"attribute vec2 a_texCoord7;                                                        \n" + 
		"attribute vec2 a_texCoord8;                                                        \n" + 
		"attribute vec2 a_texCoord9;                                                        \n" + 
		"uniform mat4 u_worldTrans;                                                         \n" + 
		"uniform mat4 u_projViewTrans;                                                      \n" +
		"uniform mat4 u_viewTrans;                                                          \n" +
		"uniform mat4 u_viewWorldTrans;                                                     \n" +
		"uniform mat3 u_normalMatrix;                                                       \n" +
		"#ifdef emissiveColorFlag                                                           \n" +
		"    uniform vec4 u_emissiveColor;                                                  \n" +
		"#endif                                                                             \n" +
		"#ifdef specularColorFlag                                                           \n" +
		"    uniform vec4 u_specularColor;                                                  \n" +
		"#endif                                                                             \n" +
		"#ifdef shininessFlag                                                               \n" +
		"    uniform float u_shininess;                                                     \n" +
		"#endif                                                                             \n" +
		"uniform vec4 u_cameraPosition;          \n" +
		"uniform vec3 u_cameraDirection;        \n" +
		"uniform vec3 u_cameraUp;                      \n" +
		"uniform vec3 u_cameraRight;                \n" +
		
		"#ifdef textureRotationFlag                                                         \n" +
		"   uniform mat3 u_textureRotation;                                         \n" +
		"#endif                                                                     \n" +
		"#ifdef diffuseTextureFlag                                                          \n" +
		"    uniform vec4 u_diffuseUVTransform;                                             \n" +
		"#endif                                                                             \n" +
		"#ifdef specularTextureFlag                                                         \n" +
		"    uniform vec4 u_specularUVTransform;                                            \n" +
		"#endif                                                                             \n" +
		"#ifdef normalTextureFlag                                                           \n" +
		"    uniform vec4 u_normalUVTransform;                                              \n" +
		"#endif                                                                             \n" +
		"#ifdef bumpTextureFlag                                                     \n" +
		"    uniform vec4 u_secondNormalUVTransform;                                \n" +
		"#endif                                                                     \n" +
		"#ifdef alphaMaskFlag                                                               \n" +
		"    uniform vec4 u_alphaMaskUVTransform;                                           \n" +
		"#endif                                                                             \n" +
		"varying vec3 v_position;                      \n" + 
		"varying vec3 v_normal;                          \n" +
		"#ifdef tangentFlag                                                                 \n" + 
		"    varying vec3 v_tangent;                                                        \n" + 
		"#endif                                                                             \n" + 
		"#ifdef binormalFlag                                                                \n" +
		"    varying vec3 v_binormal;                                                       \n" + 
		"#endif                                                                             \n" + 
		"varying vec4 v_lightColor;                                                 \n" +
		"#ifdef diffuseTextureFlag                                                          \n" + 
		"    varying vec2 v_diffuseUV;                                                      \n" + 
		"#endif                                                                             \n" + 
		"#ifdef specularTextureFlag                                                         \n" + 
		"    varying vec2 v_specularUV;                                                     \n" + 
		"#endif                                                                             \n" + 
		
		"#ifdef normalTextureFlag                                                           \n" + 
		"    varying vec2 v_normalUV;                                                       \n" + 
		"#endif                                                                             \n" + 
		"#ifdef bumpTextureFlag                                                     \n" + 
		"    varying vec2 v_secondNormalUV;                                                 \n" + 
		"#endif                                                                             \n" + 
		"#ifdef ambientTextureFlag                                                          \n" + 
		"    varying vec2 v_ambientUV;                                                      \n" + 
		"#endif                                                                             \n" + 
		"#ifdef alphaMaskFlag                                                               \n" + 
		"    varying vec2 v_alphaMaskUV;                                                    \n" + 
		"#endif                                                                             \n" + 
		"void main(){                                                               \n" +
		
		TextureShaderChunks.texCoordsDeclarations +
		TextureShaderChunks.diffuseTextureDefine +
		TextureShaderChunks.specularTextureDefine +
		TextureShaderChunks.normalTextureDefine +
		TextureShaderChunks.bumpTextureDefine +
		TextureShaderChunks.ambientTextureDefine +
		TextureShaderChunks.alphaMaskDefine +
	
		"    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n" +
		"    v_position = worldPos.xyz;                                             \n" +
		"    v_normal = u_normalMatrix * a_normal;                                  \n" +
		
		"    #if defined(tangentFlag) && defined(binormalFlag)                      \n" +
		"        v_tangent = u_normalMatrix * a_tangent;                            \n" +
		"        v_binormal = u_normalMatrix * a_binormal;                          \n" +
		"    #endif                                                                 \n" +
		
		"    float light = (dot(v_normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;       \n" +
		"    vec3 lightColor = vec3(light, light, light);                           \n" +
		"    #ifdef emissiveColorFlag                                               \n" +
		"        lightColor += u_emissiveColor.xyz;                                 \n" +
		"    #endif                                                                 \n" +
		"    v_lightColor.rgb = max(lightColor, 0.0);                               \n" +
		"    v_lightColor.a = 0.0;                                                  \n" +
		"    #ifdef reflectionTextureFlag                                           \n" +
		"        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n" +
		"        float fresnel = max(0.0, dot(camDir, v_normal));                   \n" +
		"        #if defined(HBMModelFlag) && defined(shininessFlag)                \n" +
		"            fresnel *= (1.0 - u_shininess);                                \n" +
		"        #endif                                                             \n" +
		"        v_lightColor.a = fresnel;                                          \n" +
		"    #endif                                                                 \n" +
		"    gl_Position = u_projViewTrans * worldPos;                              \n}                                                                          \n";
}

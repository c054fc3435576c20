/*
 * Builds the text of a GLSL vertex shader for reflective surfaces. It computes per-vertex lighting
 * and, when reflectionTextureFlag is defined, sphere-map coordinates and a fresnel factor for the
 * fragment stage. Unlike the other vertex shaders here, it writes no position or normal varyings.
 * It splices in only the diffuse, specular, ambient and alpha mask UV chunks, which match the
 * transform uniforms it declares. Adding the normal or bump chunk would, once their flags were
 * set, name uniforms and varyings this text does not declare. The string is concatenated once at
 * class load, after TextureShaderChunks has built its fields.
 */
package render.shader.vertex;

import render.shader.texture.TextureShaderChunks;

/**
 * 反射shader
 */
public class ReflectionVertexShader {
	/**
	 * The normal is normalized here, so the light term (dot(n, up) + 2.5) * 0.25 stays within
	 * 0.375..0.875 before emissive is added, and v_lightColor is a plain vec3. The sphere-map
	 * coordinate projects the normal onto a right vector rebuilt from cross(u_cameraUp,
	 * u_cameraDirection) and onto u_cameraUp, then halves it. With unit camera vectors each
	 * component lies in -0.5..0.5, and a normal equal to the camera up gives (0.0, 0.5). Fresnel
	 * is the cosine between the normal and the direction to the camera, floored at zero. It is
	 * scaled by 1 - u_shininess only when both shininessFlag and HBMModelFlag are defined.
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
		"#ifdef alphaMaskFlag                                                               \n" +
		"    uniform vec4 u_alphaMaskUVTransform;                                           \n" +
		"#endif                                                                             \n" +
		
		"varying vec3 v_lightColor;                                                         \n" +
		"#ifdef reflectionTextureFlag                                               \n" +
		"    varying vec2 v_sphereMap;                                              \n" +
		"    varying float v_fresnel;                                               \n" +
		"#endif                                                                     \n" +
		
		"#ifdef diffuseTextureFlag                                                          \n" + 
		"    varying vec2 v_diffuseUV;                                                      \n" + 
		"#endif                                                                             \n" + 
		"#ifdef specularTextureFlag                                                         \n" + 
		"    varying vec2 v_specularUV;                                                     \n" + 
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
			TextureShaderChunks.ambientTextureDefine +
			TextureShaderChunks.alphaMaskDefine +
		"    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n" +
		"    vec3 normal = normalize(u_normalMatrix * a_normal);                    \n" +
		
		"    float light = (dot(normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;         \n" +
		"    vec3 lightColor = vec3(light, light, light);                           \n" +
		"    #ifdef emissiveColorFlag                                               \n" +
		"        lightColor += u_emissiveColor.xyz;                                 \n" +
		"    #endif                                                                 \n" +
		"    v_lightColor = max(lightColor, 0.0);                                   \n" +
		"    #ifdef reflectionTextureFlag                                           \n" +
		"        vec3 cameraRight = normalize(cross(u_cameraUp.xyz, u_cameraDirection.xyz));\n" +
		"        v_sphereMap = vec2(dot(cameraRight, normal), dot(u_cameraUp, normal)) * 0.5;\n" +
		"        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n" +
		"        float fresnel = max(0.0, dot(camDir, normal));                     \n" +
		"        #if defined(shininessFlag) && defined(HBMModelFlag)                \n" +
		"            fresnel *= (1.0 - u_shininess);                                \n" +
		"        #endif                                                             \n" +
		"        v_fresnel = fresnel;                                               \n" +
		"    #endif                                                                 \n" +
		"    gl_Position = u_projViewTrans * worldPos;                              \n}                                                                          \n";
}

/*
 * Assembles, once at class load, the text of a GLSL vertex shader that passes the world-space
 * position and normal to the fragment stage and sets the UV varyings for each enabled texture. The
 * string joins three parts: fixed declarations, the chunks built by TextureShaderChunks, and the
 * transform code. Preprocessor symbols defined ahead of this text, such as diffuseTextureFlag,
 * textureRotationFlag or tangentFlag, decide which uniforms, varyings and assignments survive. The
 * declarations come first because the chunks at the top of main write the varyings and read the
 * uniforms declared above them. The texCoordN locals must precede every chunk that reads them.
 */
package render.shader.vertex;

import render.shader.texture.TextureShaderChunks;

/**
 * Holds only shader text, so there is nothing to construct or call. The TextureShaderChunks fields
 * are set in a static initializer and are not compile-time constants, so reading them here makes
 * that class initialize first and the concatenation receives the built strings. Each texture chunk
 * picks one of ten attribute sets through a symbol such as diffuseTextureTexCoord0 to
 * diffuseTextureTexCoord9. The #if/#elif chain takes the lowest defined index. If the texture flag
 * is defined without any such symbol, no branch assigns that varying.
 */
public class DefaultVertexShader {
	/**
	 * The UV transform vec4s hold an offset in xy and a scale in zw. For example, with
	 * diffuseTextureTexCoord1 defined, no rotation, a_texCoord1 = (0.25, 0.5) and
	 * u_diffuseUVTransform = (0.5, 0.0, 2.0, 2.0), the diffuse chunk gives v_diffuseUV = (0.5 +
	 * 0.5, 0.0 + 1.0) = (1.0, 1.0). With textureRotationFlag, each pair is first multiplied as (u,
	 * v, 1) by u_textureRotation, so that matrix's third column acts as a translation. Ambient UVs
	 * skip both rotation and transform. The normal goes through u_normalMatrix without being
	 * normalized, and the tangent and binormal are written only when both of their flags are
	 * defined.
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
		
		"void main() {                                                          \n" +
		
			TextureShaderChunks.texCoordsDeclarations +
			TextureShaderChunks.diffuseTextureDefine +
			TextureShaderChunks.specularTextureDefine +
			TextureShaderChunks.normalTextureDefine +
			TextureShaderChunks.bumpTextureDefine +
			TextureShaderChunks.ambientTextureDefine +
			TextureShaderChunks.alphaMaskDefine +
		
		"                                                                       \n" + 
		"    // world space position                                            \n" + 
		"    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);              \n" + 
		"    v_position = worldPos.xyz;                                         \n" + 
				
		"                                                                       \n" + 
		"    // world space normals                                             \n" + 
		"    v_normal = u_normalMatrix * a_normal;                              \n" + 
		"    #if defined(tangentFlag) && defined(binormalFlag)                  \n" + 
		"        v_tangent = u_normalMatrix * a_tangent;                        \n" + 
		"        v_binormal = u_normalMatrix * a_binormal;                      \n" + 
		"    #endif                                                             \n" + 
		"                                                                       \n" + 
		"    // finish                                                          \n" +
		"    gl_Position = u_projViewTrans * worldPos;                          \n" + 
		"    }";
}

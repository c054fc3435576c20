package render.shader.texture;

/**
 * Texture part shader defines for vertex shaders.
 */
public class TextureShaderChunks {
	/**
	 * Vertex shader part:
	 * Generates data for all possible texture coordinates. 10 texture coordinates in total
	 */
	public static final String texCoordsDeclarations;
	
	/**
	 * Vertex shader part:
	 * Using tex coords to generate data for current diffuse texture 
	 */
	public static final String diffuseTextureDefine;
	/**
	 * Vertex shader part:
	 * Using tex coords to generate data for current specular texture 
	 */
	public static final String specularTextureDefine;
	/**
	 * Vertex shader part:
	 * Using tex coords to generate data for current normal texture 
	 */
	public static final String normalTextureDefine;
	/**
	 * Vertex shader part:
	 * Using tex coords to generate data for current bump texture 
	 */
	public static final String bumpTextureDefine;
	/**
	 * Vertex shader part:
	 * Using tex coords to generate data for current shininess texture 
	 */
	public static final String shininessTextureDefine;
	/**
	 * Vertex shader part:
	 * Using tex coords to generate data for current ambient texture 
	 */
	public static final String ambientTextureDefine;
	/**
	 * Vertex shader part:
	 * Using tex coords to generate data for current emissive texture 
	 */
	public static final String emissiveTextureDefine;
	/**
	 * Vertex shader part:
	 * Using tex coords to generate data for current alpha mask texture. 
	 */
	public static final String alphaMaskDefine;
	/**
	 * Vertex shader part: picks one of the ten texCoordN values and applies
	 * u_metallicRoughnessUVTransform, offset from .xy and scale from .zw. None of the vertex
	 * shaders shown here declare that uniform or the v_metallicRoughnessUV varying, so the
	 * includer has to provide both.
	 */
	public static final String metallicRoughnessTextureDefine;
	/**
	 * Vertex shader part for the atlas texture, built the same way as the others. Its uniform
	 * u_atlasUVTransform and varying v_atlasUV have to be declared by whichever shader includes
	 * it.
	 */
	public static final String atlasTextureDefine;
	
	static {
		{
			// The loop bound of 10 has to match the a_texCoord0..a_texCoord9 attributes declared
			// in every vertex shader. A shader that declares fewer of them fails to compile,
			// because each texCoordN line reads its attribute no matter which flags are set.
			StringBuilder builder = new StringBuilder();
			// generate tex coords
			for(int i = 0; i < 10; i++) {
				// With textureRotationFlag set, each coordinate is lifted to (u, v, 1) so that the
				// mat3 u_textureRotation can apply translation as well as rotation. The result is
				// then reduced back to .xy.
				builder.append("#ifdef textureRotationFlag").append("\n");
				builder.append("    vec2 texCoord").append(i).append(" = (u_textureRotation * vec3(a_texCoord").append(i).append(", 1.0)).xy;\n");
				builder.append("#else ").append("\n");
				builder.append("    vec2 texCoord").append(i).append(" = a_texCoord").append(i).append(";\n");
				builder.append("#endif ").append("\n");
			}
			// This chunk declares local variables, so it has to be pasted inside main() and ahead
			// of any chunk that reads texCoordN.
			texCoordsDeclarations = builder.toString();
		}
		// These fields are assigned after texCoordsDeclarations. The vertex shader classes
		// concatenate them in their own static initializers, so the fields have to be set before
		// those classes are first used.
		diffuseTextureDefine         = buildTextureSource("diffuseTexture", "v_diffuseUV", "u_diffuseUVTransform", true);
        specularTextureDefine        = buildTextureSource("specularTexture", "v_specularUV", "u_specularUVTransform", true);
        normalTextureDefine          = buildTextureSource("normalTexture", "v_normalUV", "u_normalUVTransform", true);
        bumpTextureDefine       = buildTextureSource("bumpTexture", "v_secondNormalUV", "u_secondNormalUVTransform", true);
        shininessTextureDefine       = buildTextureSource("shininessTexture", "v_shininessUV", "u_shininessUVTransform", true);
        // The ambient chunk passes no transform and no rotation. It copies the raw a_texCoordN
        // straight into v_ambientUV, so textureRotationFlag and any UV transform have no effect on
        // it.
        ambientTextureDefine         = buildTextureSource("ambientTexture", "v_ambientUV", null, false);
        emissiveTextureDefine        = buildTextureSource("emissiveTexture", "v_emissiveUV", "u_emissiveUVTransform", true);
        alphaMaskDefine              = buildTextureSource("alphaMask", "v_alphaMaskUV", "u_alphaMaskUVTransform", true);
        metallicRoughnessTextureDefine    = buildTextureSource("metallicRoughnessTexture", "v_metallicRoughnessUV", "u_metallicRoughnessUVTransform", true);
        atlasTextureDefine    = buildTextureSource("atlasTexture", "v_atlasUV", "u_atlasUVTransform", true);
	}
	/**
	 * Emits a #if/#elif chain over <textureName>TexCoord0..9, guarded by <textureName>Flag. Only
	 * the lowest defined index is used. If the flag is set but no TexCoordN define is, the varying
	 * is left unwritten. The caller must declare textureUVName, and textureUVTransformName when it
	 * is non-null.
	 */
	public static String buildTextureSource(String textureName, String textureUVName, String textureUVTransformName, boolean enableRotation) 
	{
		StringBuilder builder = new StringBuilder();
		// "texCoord" selects the locals from texCoordsDeclarations, which require that chunk
		// earlier in main(). "a_texCoord" reads the attributes directly and skips rotation.
		String texCoordInput = enableRotation ? "texCoord" : "a_texCoord";
		// generate tex coords
		builder.append("#ifdef ").append(textureName).append("Flag").append("\n");
		for(int i = 0; i < 10; i++) {
			// Index 0 opens the chain with #if and every later index uses #elif. The single #endif
			// appended after the loop depends on this order.
			builder.append((i == 0) ? "    #if " : "    #elif ").append("defined(").append(textureName).append("TexCoord").append(i).append(")\n");
			if(textureUVTransformName != null) { // set the final uv coords according to tex transformation constant
				// The uv transform is a vec4 holding offset in .xy and scale in .zw. For example,
				// offset (0.5, 0), scale (0.5, 1) maps uv (1, 1) to (1.0, 1.0).
				builder.append("        ").append(textureUVName).append(" = ").append(textureUVTransformName).append(".xy").append(" + ");
				builder.append(texCoordInput).append(i).append(" * ").append(textureUVTransformName).append(".zw;\n");
			} else {
				builder.append("        ").append(textureUVName).append(" = ").append(texCoordInput).append(i).append(";\n");
			}
		}
		builder.append("    #endif\n");
		builder.append("#endif\n");
		return builder.toString();
	}
}

/*
 * Velvet variant of MaterialShader. It registers a standard uniform set after the base setup,
 * restricts canRender to materials tagged VELVET, and builds preprocessor defines from the mesh's
 * vertex attributes, the environment and the material attributes.
 */
package app.render.shader3;

import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import app.render.attribute.ShadeTypeAttribute;
import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.ShaderConfig;
import app.render.shader.uniforms.StandardUniformBinder;
import app.render.shader2.ShaderOptions;

public class VelvetShader extends MaterialShader {
	/**
	 * Created in setup, after super.setup, so the base class uniforms are registered first.
	 */
	public StandardUniformBinder velvetUniforms;

	public VelvetShader(Renderable renderable, ShaderConfig config) {
		super(renderable, config);
	}

	@Override
	public void setup(Renderable renderable, ShaderConfig config, ShaderProgram shaderProgram) {
		super.setup(renderable, config, shaderProgram);

		velvetUniforms = new StandardUniformBinder(this);
		velvetUniforms.registerUniforms();
	}

	@Override
	public boolean canRender(Renderable renderable) {
		// The shade check runs first, so non-velvet materials are rejected without the base mask
		// comparison.
		ShadeTypeAttribute shadeAttr = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.SHADE_TYPE_ID);
		return shadeAttr != null && shadeAttr.value == ShadeTypeAttribute.ShadeType.VELVET && super.canRender(renderable);
	}

	@Override
	public String buildDefines(Renderable renderable, ShaderConfig config) {
		Attributes attrs = collectAttributes(renderable);

		com.badlogic.gdx.utils.StringBuilder prefix = new com.badlogic.gdx.utils.StringBuilder("");
		// This local mask comes from the mesh vertex attributes and hides the inherited material
		// mask field of the same name.
		final long attributesMask = renderable.meshPart.mesh.getVertexAttributes().getMask();
		ShaderOptions options;
		// Requires an exact class match; a subclass of ShaderOptions is treated as having no
		// options.
		if (config.getClass() == ShaderOptions.class) options = (ShaderOptions) config;
		else options = null;
		// Lighting defines need normal or binormal/tangent vertex data, an environment and a
		// ShaderOptions config; the class check guarantees that options is non-null inside this
		// block.
		if ((hasFlag(attributesMask, Usage.Normal) || hasFlag(attributesMask, Usage.BiNormal | Usage.Tangent))
			&& (renderable.environment != null) && config.getClass() == ShaderOptions.class) {
			prefix.append("#define lightingFlag\n");
			prefix.append("#define ambientCubemapFlag\n");
			// The light counts are taken from the options' sortOrder, priority and groupId fields,
			// in that order.
			prefix.append("#define numDirectionalLights ").append(options.sortOrder).append("\n");
			prefix.append("#define numPointLights ").append(options.priority).append("\n");
			prefix.append("#define numSpotLights ").append(options.groupId).append("\n");
			if (attrs.has(ColorAttribute.Fog)) prefix.append("#define fogFlag\n");
		}

		// Skinning is enabled only when the mesh has bones and layer is positive; for example, a
		// layer of 4 writes "#define numBones 4".
		if (options != null && renderable.bones != null && options.layer > 0) {
			prefix.append("#define numBones ").append(options.layer).append("\n");
		}
		for (Attribute attr : attrs) {
			if (attr.type == BlendingAttribute.Type) prefix.append("#define blendedFlag\n");
			// Each texture adds two lines; for example, alias a with uvIndex 1 gives "#define
			// aFlag" and "#define aTexCoord1".
			if (TextureAttribute.is(attr.type)) {
				prefix.append("#define ").append(((TextureAttr) attr).alias).append("Flag\n");
				prefix.append("#define ").append(((TextureAttr) attr).alias).append("TexCoord")
					.append(((TextureAttribute) attr).uvIndex).append("\n");
			}
			// The alpha mask texture gets its own flag and texture-coordinate define.
			if (attr.type == TextureAttr.ALPHA_MASK_TYPE) {
				prefix.append("#define alphaMaskFlag\n");
				prefix.append("#define alphaMaskTexCoord").append(((TextureAttr) attr).uvIndex).append("\n");
			}
			if (attr.type == ColorAttribute.Diffuse) prefix.append("#define diffuseColorFlag\n");
			if (attr.type == ColorAttribute.Specular) prefix.append("#define specularColorFlag\n");
			if (attr.type == ColorAttribute.Reflection) prefix.append("#define reflectionColorFlag\n");
			if (attr.type == ColorAttribute.Emissive) prefix.append("#define emissiveColorFlag\n");
			if (attr.type == FloatAttribute.AlphaTest) prefix.append("#define alphaTestFlag\n");
			if (attr.type == FloatAttribute.Shininess) prefix.append("#define shininessFlag\n");
			if (attr.type == FloatAttr.DIFFUSE_COEF_TYPE) prefix.append("#define diffuseCoeffFlag\n");
			if (attr.type == FloatAttr.SPECULAR_COEF_TYPE) prefix.append("#define specularCoeffFlag\n");
		}

		// Base class defines come first here, the reverse of MaterialShader's order, where its own
		// defines come before the base class ones.
		return super.buildDefines(renderable, config) + prefix.toString();
	}

	/**
	 * Registered in ShaderSelector under ShadeType.VELVET.
	 */
	public static class VelvetCreator implements ShaderSelector.SelectorCreator {
		@Override
		public MaterialShader create(Renderable renderable, ShaderConfig config) {
			return new VelvetShader(renderable, config);
		}
	}
}

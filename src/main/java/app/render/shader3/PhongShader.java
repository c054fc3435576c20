/*
 * Builds a Phong material shader with diffuse and specular coefficients and fog. It matches
 * renderables by shade type alone, with no version check. setup registers the standard lighting
 * uniforms, and buildDefines emits GLSL defines from the vertex layout, the exact ShaderOptions
 * config and each collected material attribute, placed after the base defines.
 */
package app.render.shader3;

import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.StringBuilder;

import app.render.attribute.ShadeTypeAttribute;
import app.render.attribute.ShadeTypeAttribute.ShadeType;
import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.ShaderConfig;
import app.render.shader.uniforms.StandardUniformBinder;
import app.render.shader2.ShaderOptions;

/** Basic phong lighting shader, supports diffuse + specular coefficients and fog */
public class PhongShader extends MaterialShader {

	/**
	 * Null until setup runs.
	 */
	public StandardUniformBinder lighting;

	public PhongShader(Renderable renderable, ShaderConfig config) {
		super(renderable, config);
	}

	@Override
	public void setup(Renderable renderable, ShaderConfig config, ShaderProgram program) {
		super.setup(renderable, config, program);
		// It must come after super.setup, which receives the program that the uniforms are
		// registered against.
		lighting = new StandardUniformBinder(this);
		lighting.registerUniforms();
	}

	@Override
	public boolean canRender(Renderable instance) {
		ShadeTypeAttribute materialMode = (ShadeTypeAttribute) instance.material.get(ShadeTypeAttribute.SHADE_TYPE_ID);
		// Unlike the PBR shader, there is no version comparison, so one instance serves Phong
		// materials of any shade version.
		return materialMode != null && materialMode.value == ShadeType.PHONG && super.canRender(instance);
	}

	@Override
	public String buildDefines(Renderable renderable, ShaderConfig config) {
		final Attributes attributes = collectAttributes(renderable);
		StringBuilder prefix = new StringBuilder("");

		final long mask = renderable.meshPart.mesh.getVertexAttributes().getMask();
		// Only an exact ShaderOptions config enables the lighting, fog and bone defines. Light
		// counts still come from sortOrder, priority and groupId.
		if (config.getClass() == ShaderOptions.class) {
			ShaderOptions defConf = (ShaderOptions) config;
			if (hasFlag(mask, VertexAttributes.Usage.Normal)
					|| hasFlag(mask, VertexAttributes.Usage.Tangent | VertexAttributes.Usage.BiNormal)) {
				if (renderable.environment != null && config.getClass() == ShaderOptions.class) {
					prefix.append("#define lightingFlag\n");
					prefix.append("#define ambientCubemapFlag\n");
					prefix.append("#define numDirectionalLights ").append(String.valueOf(defConf.sortOrder)).append("\n");
					prefix.append("#define numPointLights ").append(String.valueOf(defConf.priority)).append("\n");
					prefix.append("#define numSpotLights ").append(defConf.groupId).append("\n");
					if (attributes.has(ColorAttribute.Fog)) prefix.append("#define fogFlag\n");
				}
			}
			// The bone count define is written only when the renderable has bones and layer is
			// greater than 0.
			if (renderable.bones != null && defConf.layer > 0) prefix.append("#define numBones ").append(defConf.layer).append("\n");
		}

		for (final Attribute attr : attributes) {
			if (attr.type == BlendingAttribute.Type) prefix.append("#define blendedFlag\n");
			if (TextureAttribute.is(attr.type)) {
				// Each texture attribute is cast to TextureAttr for its alias, so a plain
				// TextureAttribute here would throw a ClassCastException.
				prefix.append("#define ").append(((TextureAttr) attr).alias).append("Flag\n");
				prefix.append("#define ")
						.append(((TextureAttr) attr).alias)
						.append("TexCoord")
						.append(((TextureAttribute) attr).uvIndex)
						.append("\n");
			}
			// The alpha mask has its own flag and coordinate define, such as alphaMaskTexCoord0
			// for uvIndex 0, alongside any generic alias defines.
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

			// The per-material diffuse and specular coefficient attributes turn on their own
			// shader flags.
			if (attr.type == FloatAttr.DIFFUSE_COEF_TYPE) prefix.append("#define diffuseCoeffFlag\n");
			if (attr.type == FloatAttr.SPECULAR_COEF_TYPE) prefix.append("#define specularCoeffFlag\n");
		}

		return super.buildDefines(renderable, config) + prefix.toString();
	}

	/**
	 * A factory registered with ShaderSelector that builds a Phong shader for a renderable and
	 * config.
	 */
	public static class PhongShaderProvider implements ShaderSelector.SelectorCreator {
		@Override
		public MaterialShader create(Renderable renderable, ShaderConfig config) {
			return new PhongShader(renderable, config);
		}
	}
}

/*
 * Builds a physically based material shader. The constructor counts the material's textures and
 * reads its shade version. buildDefines turns the vertex layout, the options and the material
 * attributes into GLSL define lines. setup registers hooks that feed image-based lighting uniforms
 * from the render request's environment, and render uploads the point and directional light arrays
 * on every call. canRender accepts only PBR materials whose version equals the one fixed at
 * construction, so each version gets its own instance.
 */
package app.render.shader3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.StringBuilder;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.model.loader.bones.BoneConfig;
import app.render.attribute.ShadeTypeAttribute;
import app.render.attribute.ShadeTypeAttribute.ShadeType;
import app.render.scene.SceneRenderer;
import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.DenyHook;
import app.render.shader.config.ShaderConfig;
import app.render.shader.config.ShaderKey;
import app.render.shader.uniforms.PbrMaterialBinder;
import app.render.shader2.ShaderOptions;
import d.a.e.a.asset.component.Lights;
import render.attribute.ShadeVersionAttribute;

import java.nio.IntBuffer;

public class PbrShader extends MaterialShader {
	public static final ShaderKey lutTexture = new ShaderKey("u_iblLight.lutTexture", 0L, 0L, 0L);
	public final int shaderVersion, textureCount;
	/**
	 * Read once, when the class is initialized, so Gdx.gl must already be set the first time this
	 * class is touched.
	 */
	public static final int maxTextureUnits;

	static {
		// The buffer holds 16 ints but only index 0 is read, which is where glGetIntegerv writes
		// this single-valued query.
		IntBuffer someInt = BufferUtils.newIntBuffer(16);
		Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_IMAGE_UNITS, someInt);
		maxTextureUnits = someInt.get(0);
	}

	/**
	 * Both final fields are fixed here from the material alone, not from combined environment
	 * attributes, and they drive the texture-unit test and the version match later.
	 */
	public PbrShader(Renderable renderable, ShaderConfig config) {
		super(renderable, config);

		int tmpCount = 0;
		for (Attribute atr : renderable.material)
			if (TextureAttribute.is(atr.type)) tmpCount++;
		textureCount = tmpCount;

		// A missing version attribute counts as 0, the same default canRender applies, so
		// unversioned materials still match an unversioned shader.
		ShadeVersionAttribute version = (ShadeVersionAttribute) renderable.material.get(ShadeVersionAttribute.TYPE);
		shaderVersion = version != null ? version.value : 0;
	}

	/**
	 * Created in setup, so it stays null until setup has run.
	 */
	public PbrMaterialBinder pbrLighting;

	@Override
	public void setup(Renderable renderable, ShaderConfig config, ShaderProgram program) {
		super.setup(renderable, config, program);
		// The material uniforms are registered before the image-based lighting keys below.
		pbrLighting = new PbrMaterialBinder(this);
		pbrLighting.registerUniforms();

		// Diffuse spherical harmonics bindings
		for (int i = 0; i < 3; i++) {
			// A per-iteration final copy, because the anonymous hook cannot capture the changing
			// loop variable.
			final int slot = i;
			register(new ShaderKey("u_iblLight.diffuseSH[" + i + "]"), new DenyHook() {
				@Override
				public void render(
						final InnerBaseShader shader,
						final int inputID,
						final Renderable renderable,
						final Attributes combinedAttributes) {
					// Every hook here casts userData to a RenderRequest, so each renderable drawn
					// with this shader must carry one. Slots 0 to 2 read matrices 0 to 2.
					BoneConfig env = ((SceneRenderer.RenderRequest) renderable.userData).environment;
					shader.set(inputID, env.matrices.get(slot));
				}
			});
		}

		// LUT texture bindings, only when enough texture units are left
		if (maxTextureUnits > 8 || textureCount <= 4) {
			// The test must stay identical to the one in buildDefines; otherwise the shader source
			// and the registered uniforms disagree. With 8 units and 5 textures it is false, so
			// there is no LUT binding.
			register(lutTexture, new DenyHook() {
				@Override
				public void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
					SceneRenderer.RenderRequest r = (SceneRenderer.RenderRequest) renderable.userData;
					shader.set(inputID, shader.context.textureBinder.bind(r.environment.settings.texture));
				}
			});
		}

		// Three environment layers, each with a cubemap, its scale as offset and its intensity as coefficient, indexed
		// by the same slot.
		for (int i = 0; i < 3; i++) {
			// The cubemap, offset and coefficient keys all use this slot, so element i of each
			// array describes environment layer i.
			final int slot = i;
			// Environment cubemap bindings
			register(
					new ShaderKey("u_iblLight.envTexture[" + i + "]"),
					new DenyHook() {
						@Override
						public void render(
								final InnerBaseShader shader,
								final int inputID,
								final Renderable renderedItem,
								final Attributes combinedAttributes) {
							Cubemap texture =
									((SceneRenderer.RenderRequest) renderedItem.userData).environment.getLayer(slot).cubemap;
							// The bind result, a texture unit, is what goes into the sampler
							// uniform.
							shader.set(inputID, shader.context.textureBinder.bind(texture));
						}
					});

			// Environment cubemap offsets bindings
			register(
					new ShaderKey("u_iblLight.envOffsets[" + i + "]"),
					new DenyHook() {
						@Override
						public void render(
								final InnerBaseShader shader,
								final int inputID,
								final Renderable renderable,
								final Attributes combinedAttributes) {
							shader.set(
									inputID, ((SceneRenderer.RenderRequest) renderable.userData).environment.getLayer(slot).scale);
						}
					});

			// Environment cubemap coefficients bindings
			register(
					new ShaderKey("u_iblLight.envCoeffs[" + i + "]"),
					new DenyHook() {
						@Override
						public void render(
								final InnerBaseShader shader,
								final int inputID,
								final Renderable renderedItem,
								final Attributes combinedAttributes) {
							shader.set(
									inputID, ((SceneRenderer.RenderRequest) renderedItem.userData).environment.getLayer(slot).intensity);
						}
					});
		}
	}

	@Override
	public boolean canRender(Renderable instance) {
		ShadeTypeAttribute materialMode = (ShadeTypeAttribute) instance.material.get(ShadeTypeAttribute.SHADE_TYPE_ID);
		IntAttribute shaderVersionAttr = (IntAttribute) instance.material.get(ShadeVersionAttribute.TYPE);
		// The version is read as an IntAttribute here but as a ShadeVersionAttribute in the
		// constructor, so both casts must fit the stored attribute.
		int version = shaderVersionAttr != null ? shaderVersionAttr.value : 0;
		return materialMode != null && materialMode.value == ShadeType.PBR && version == shaderVersion && super.canRender(instance);
	}

	@Override
	public void render(Renderable renderable, Attributes combinedAttributes) {
		BoneConfig env = ((SceneRenderer.RenderRequest) renderable.userData).environment;
		// The count is sent first and the loop writes exactly that many indexed struct entries.
		// For two lights, indices 0 and 1 are set and u_nbPonctualLight is 2.
		program.setUniformi("u_nbPonctualLight", env.bounds.size);
		for (int i = 0; i < env.bounds.size; i++) {
			Lights.PointLight l = env.bounds.get(i);
			program.setUniformf("u_ponctualLight[" + i + "].color", l.transform.r, l.transform.g, l.transform.b);
			program.setUniformf("u_ponctualLight[" + i + "].position", l.color.x, l.color.y, l.color.z);
			// The boolean visible becomes 1 or 0, since the uniform is a float.
			program.setUniformf("u_ponctualLight[" + i + "].followCamera", l.visible ? 1 : 0);
		}

		// The directional lights mirror the point-light upload, taking their entries from
		// env.flags.
		program.setUniformi("u_nbDirectionalLight", env.flags.size);
		for (int i = 0; i < env.flags.size; i++) {
			Lights.DirectionalLight l = env.flags.get(i);
			program.setUniformf("u_directionalLight[" + i + "].color", l.transform.r, l.transform.g, l.transform.b);
			program.setUniformf("u_directionalLight[" + i + "].direction", l.color.x, l.color.y, l.color.z);
			program.setUniformf("u_directionalLight[" + i + "].followCamera", l.visible ? 1 : 0);
		}
		// The light uniforms are set before delegating to the base render.
		super.render(renderable, combinedAttributes);
	}

	@Override
	public String buildDefines(Renderable renderable, ShaderConfig config) {
		final Attributes attributes = collectAttributes(renderable);
		StringBuilder prefix = new StringBuilder("");
		final long mask = renderable.meshPart.mesh.getVertexAttributes().getMask();
		// The test is on the exact class, so a subclass of ShaderOptions gets no lighting or bone
		// defines.
		if (config.getClass() == ShaderOptions.class) {
			ShaderOptions defConf = (ShaderOptions) config;
			if (hasFlag(mask, VertexAttributes.Usage.Normal)
					|| hasFlag(mask, VertexAttributes.Usage.Tangent | VertexAttributes.Usage.BiNormal)) {
				if (renderable.environment != null && config.getClass() == ShaderOptions.class) {
					prefix.append("#define lightingFlag\n");
					prefix.append("#define ambientCubemapFlag\n");
					// The light counts come from the options' sortOrder, priority and groupId
					// fields as they stand.
					prefix.append("#define numDirectionalLights ")
							.append(String.valueOf(defConf.sortOrder))
							.append("\n");
					prefix.append("#define numPointLights ").append(String.valueOf(defConf.priority)).append("\n");
					prefix.append("#define numSpotLights ").append(defConf.groupId).append("\n");
					if (attributes.has(ColorAttribute.Fog)) prefix.append("#define fogFlag\n");
				}
			}
			// Bones are defined only when the renderable has bones and layer is positive. A layer
			// of 0 leaves skinning off.
			if (renderable.bones != null && ((ShaderOptions) config).layer > 0)
				prefix.append("#define numBones ").append(defConf.layer).append("\n");
		}

		if (maxTextureUnits > 8 || textureCount <= 4) {
			prefix.append("#define useLutTexture\n");
		}

		for (final Attribute attr : attributes) {
			if (attr.type == ShadeVersionAttribute.TYPE) {
				IntAttribute atr = (IntAttribute) attr;
				// A version of 2 yields SHADER_VERSION_2.
				prefix.append("#define SHADER_VERSION_" + atr.value + "\n");
			}
			if (attr.type == BlendingAttribute.Type) prefix.append("#define blendedFlag\n");
			if (TextureAttribute.is(attr.type)) {
				// Each texture attribute must be a TextureAttr. If its alias is albedo with
				// uvIndex 1, this emits albedoFlag and albedoTexCoord1.
				prefix.append("#define ").append(((TextureAttr) attr).alias).append("Flag\n");
				prefix
						.append("#define ")
						.append(((TextureAttr) attr).alias)
						.append("TexCoord")
						.append(((TextureAttribute) attr).uvIndex)
						.append("\n");
			}
			if (attr.type == ColorAttribute.Diffuse) prefix.append("#define diffuseColorFlag\n");
			if (attr.type == ColorAttribute.Emissive) prefix.append("#define emissiveColorFlag\n");
			if (attr.type == FloatAttr.ROUGHNESS_TYPE) prefix.append("#define roughnessFlag\n");
			if (attr.type == FloatAttr.METALLIC_TYPE) prefix.append("#define metallicFlag\n");
			if (attr.type == FloatAttribute.AlphaTest) prefix.append("#define alphaTestFlag\n");
		}

		// These defines are appended after the base defines.
		return super.buildDefines(renderable, config) + prefix;
	}

	/**
	 * A factory handed to ShaderSelector, which creates one shader per matching renderable and
	 * config.
	 */
	public static class PbrShaderProvider implements ShaderSelector.SelectorCreator {
		@Override
		public MaterialShader create(Renderable renderable, ShaderConfig config) {
			return new PbrShader(renderable, config);
		}
	}
}

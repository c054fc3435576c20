/*
 * Builds a material-driven mesh shader on top of MeshShader. setup records which attributes and
 * texture UV channels the program was built for, canRender compares a later renderable against
 * that record, and render turns per-draw attributes into GL state before handing over to the base
 * class. The attribute mask and uvIndexByType filled in setup are the state that canRender reads.
 * Three extra uniforms (luminosity, contrast, saturation) are bound through hooks that read
 * MapController at draw time, and they switch to fixed values when the material's shade version is
 * 30 or more. A static reflectionTexture, when set, is added to the material around init and to
 * the combined attributes at render, and buildDefines adds the matching preprocessor flag.
 */
package app.render.shader3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.poi.map.MapController;
import app.render.pass.shader.SceneShader;
import app.render.scene.SceneRenderer;
import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.shader.config.DenyHook;
import app.render.shader.config.ShaderConfig;
import app.render.shader.config.ShaderKey;
import app.render.shader2.MeshShader;
import app.math.vector.vec3.Vector32;
import render.attribute.ShadeVersionAttribute;

import java.util.HashMap;

public class MaterialShader extends MeshShader {
	/**
	 * Neutral grey sent as u_luminosity when the shade version is 30 or higher, in place of the
	 * map's ambient colour.
	 */
	public static final Vector32 defaultColor = new Vector32(0.25f, 0.25f, 0.25f);
	/**
	 * Shared by all instances; while it is null, init, render and buildDefines skip reflection
	 * injection entirely.
	 */
	public static TextureAttr reflectionTexture;
	/**
	 * Cull face and depth test bits are always part of the expected mask, so a renderable without
	 * them can still match; canRender ORs the same bits into its own mask before comparing.
	 */
	public static final long baseMask =
		IntAttribute.CullFace | DepthTestAttribute.Type;
	/**
	 * Quality this shader was built for; canRender rejects renderables once the map's current
	 * quality differs from it.
	 */
	public final MapController.Quality renderConfig;
	public int opacityLocation, alphaTestLocation;
	public long attributesMask;
	/**
	 * Maps a texture attribute type to its UV channel, recorded at setup only for enabled
	 * attributes whose class is exactly TextureAttr.
	 */
	public HashMap<Long, Integer> uvIndexByType;
	/**
	 * Copied in init from the render request's depthTest option and compared again in canRender.
	 */
	public boolean hbmModel;

	public MaterialShader(Renderable renderable, ShaderConfig config) {
		super(renderable, config);
		// Turns off libGDX's strict uniform checks for every program, so setting a uniform that
		// the compiled program lacks does not throw.
		ShaderProgram.pedantic = false;
		renderConfig = config.material;
	}

	@Override
	public void setup(Renderable renderable, ShaderConfig config, ShaderProgram shaderProgram) {
		Attributes attrs = collectAttributes(renderable);
		super.setup(renderable, config, shaderProgram);

		// This mask is the signature that canRender later rebuilds and compares for each
		// renderable.
		attributesMask = attrs.getMask() | baseMask;
		HashMap<Long, Integer> uvIndexByType = new HashMap<>();
		Attributes mat = renderable.material;
		if (mat != null) {
			for (Attribute c : mat) {
				// Exact class match, so subclasses of TextureAttr and plain TextureAttribute
				// entries are not recorded.
				if (c.getClass() == TextureAttr.class) {
					TextureAttr textureAttribute = (TextureAttr) c;
					if (textureAttribute.enabled) uvIndexByType.put(textureAttribute.type, textureAttribute.uvIndex);
				}
			}
		}
		this.uvIndexByType = uvIndexByType;

		alphaTestLocation = register(new ShaderKey("u_alphaTest", 0, 0, 0));
		// Bound to BlendingAttribute.Type; render fills it from the blending attribute's opacity.
		opacityLocation = register(new ShaderKey("u_opacity", 0, 0, BlendingAttribute.Type));

		// Adds the AR tilt to every channel; for example, an ambient colour of (0.3, 0.3, 0.3)
		// with tilt 0.1 gives 0.4 per channel, while shade version 30 or more starts from the 0.25
		// grey and gives 0.35.
		register(new ShaderKey("u_luminosity", 0, 0, 0), new DenyHook() {
			@Override
			public void render(InnerBaseShader shader, int location, Renderable renderable, Attributes attributes) {
				float radiusModifier = 0L;
				if (MapController.getInstance().isArMode) radiusModifier += MapController.getInstance().tilt;
				if (attributes.has(ShadeVersionAttribute.TYPE)
					&& ((IntAttribute) attributes.get(ShadeVersionAttribute.TYPE)).value >= 30) {
					shader.set(location, defaultColor.x + radiusModifier, defaultColor.y + radiusModifier, defaultColor.z + radiusModifier);
				} else {
					final Vector32 ambientColor = MapController.getAmbientColor();
					shader.set(location, ambientColor.x + radiusModifier, ambientColor.y + radiusModifier, ambientColor.z + radiusModifier);
				}
			}
		});
		// Fixed 1.35 for shade version 30 or more, otherwise the map's lowScale read at draw time.
		register(new ShaderKey("u_contrast", 0, 0, 0), new DenyHook() {
			@Override
			public void render(InnerBaseShader shader, int location, Renderable renderable, Attributes attributes) {
				if (attributes.has(ShadeVersionAttribute.TYPE)
					&& ((IntAttribute) attributes.get(ShadeVersionAttribute.TYPE)).value >= 30) {
					shader.set(location, 1.35f);
				} else {
					shader.set(location, MapController.getInstance().lowScale);
				}
			}
		});
		// Same switch as contrast, but the fallback is the map's highScale.
		register(new ShaderKey("u_saturation", 0, 0, 0), new DenyHook() {
			@Override
			public void render(InnerBaseShader shader, int location, Renderable renderable, Attributes attributes) {
				if (attributes.has(ShadeVersionAttribute.TYPE)
					&& ((IntAttribute) attributes.get(ShadeVersionAttribute.TYPE)).value >= 30) {
					shader.set(location, 1.35f);
				} else {
					shader.set(location, MapController.getInstance().highScale);
				}
			}
		});
	}

	@Override
	public void begin(Camera camera, RenderContext context) {
		super.begin(camera, context);
	}

	@Override
	public boolean canRender(Renderable renderable) {
		// Requires userData to be a SceneRenderer.RenderRequest, since its material options are
		// read below.
		if (renderable.userData == null) return false;
		SceneShader.SceneOptions materialOptions = ((SceneRenderer.RenderRequest) renderable.userData).material;

		// Rebuilds the mask the way setup did: non-texture attributes and disabled textures add
		// their type, and an enabled texture adds its type only if it uses the same UV channel
		// recorded at setup.
		long mask = 0;
		if (renderable.environment != null) mask |= renderable.environment.getMask();
		if (renderable.material != null) for (final Attribute a : renderable.material) {
			if (a.getClass() != TextureAttr.class) mask |= a.type;
			else {
				final TextureAttr ta = (TextureAttr) a;
				if (!ta.enabled) mask |= a.type;
				else {
					final Integer i = uvIndexByType.get(a.type);
					// a texture on another uv channel than at setup invalidates the whole mask
					if (i == null || i != ta.uvIndex) {
						// With the mask zeroed, mask | baseMask equals baseMask, which matches
						// only a shader whose setup saw nothing beyond cull face and depth test.
						mask = 0;
						break;
					}
					mask |= a.type;
				}
			}
		}
		// All five checks must pass; the shadow material is always left to the separate shadow
		// shader.
		return super.canRender(renderable)
			&& (attributesMask == (mask | baseMask))
			&& MapController.getInstance().quality == renderConfig
			&& (materialOptions.depthTest == hbmModel)
			&& !renderable.material.id.equals("Material__Shadow");
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void end() {
		super.end();
	}

	@Override
	public void init(ShaderProgram program, Renderable renderable) {
		SceneRenderer.RenderRequest userdata = (SceneRenderer.RenderRequest) renderable.userData;
		// Records the depth-test option so that canRender accepts only renderables with the same
		// setting.
		if (userdata != null) do {
			hbmModel = userdata.material.depthTest;
		} while (false);
		// The shared reflection texture is added only for the duration of super.init, then removed
		// only if it is still that same instance, so a material's own reflection texture stays
		// untouched.
		if (reflectionTexture != null && !renderable.material.has(TextureAttribute.Reflection))
			renderable.material.set(reflectionTexture);

		super.init(program, renderable);
		if (reflectionTexture != null && renderable.material.get(TextureAttribute.Reflection) == reflectionTexture)
			renderable.material.remove(TextureAttribute.Reflection);
	}

	@Override
	public void render(Renderable renderable, Attributes combinedAttributes) {
		// Nothing is drawn without a render request attached.
		if (renderable == null || renderable.userData == null) return;

		if (MapController.getInstance().isArMode) {
			float luminosity = MapController.getInstance().tilt;
		}

		SceneShader.SceneOptions materialOptions = ((SceneRenderer.RenderRequest) renderable.userData).material;

		if (materialOptions.opacity > 0) Gdx.gl.glLineWidth(materialOptions.opacity);

		// Blending is off by default; a BlendingAttribute in the loop below turns it back on.
		if (!combinedAttributes.has(BlendingAttribute.Type)) context.setBlending(false, GL20.GL_SRC_ALPHA,
			GL20.GL_ONE_MINUS_SRC_ALPHA);

		// Defaults come from the config and are overridden by matching attributes in the loop.
		int cullFace = config.cullFace;
		int depthFunc = config.depthFunc;
		float depthRangeNear = 0f;
		float depthRangeFar = 1f;
		boolean depthMask = true;

		// Blending clears depth writes, but a DepthTestAttribute met later in the loop sets
		// depthMask again from its own value.
		for (final Attribute attr : combinedAttributes) {
			final long t = attr.type;
			if (BlendingAttribute.is(t)) {
				context.setBlending(true, ((BlendingAttribute) attr).sourceFunction, ((BlendingAttribute) attr).destFunction);
				set(opacityLocation, ((BlendingAttribute) attr).opacity);
				depthMask = false;
			} else if ((t & IntAttribute.CullFace) == IntAttribute.CullFace) cullFace = ((IntAttribute) attr).value;
			else if ((t & FloatAttribute.AlphaTest) == FloatAttribute.AlphaTest)
				set(alphaTestLocation, ((FloatAttribute) attr).value);
			else if ((t & DepthTestAttribute.Type) == DepthTestAttribute.Type) {
				DepthTestAttribute dta = (DepthTestAttribute) attr;
				depthFunc = dta.depthFunc;
				depthRangeNear = dta.depthRangeNear;
				depthRangeFar = dta.depthRangeFar;
				depthMask = dta.depthMask;
			} else if (!config.depthTest) throw new GdxRuntimeException("Unknown material attribute: " + attr);
		}

		// For example, a scale of (-1, 1, 1) gives a determinant of -1, so back-face culling
		// becomes front-face culling.
		if (cullFace == GL20.GL_BACK && renderable.worldTransform.det3x3() < 0f)
			// a mirrored transform flips the winding order
			cullFace = GL20.GL_FRONT;

		// Reports GL_NONE culling to the shader as 1, so double-sided materials can be shaded on
		// both faces.
		program.setUniformf("u_isDoubleSided", cullFace == GL20.GL_NONE ? 1f : 0f);
		context.setCullFace(cullFace);
		context.setDepthTest(depthFunc, depthRangeNear, depthRangeFar);
		context.setDepthMask(depthMask);

		// Adds the shared reflection texture to the combined attributes before super.render, so it
		// is bound along with the material's own attributes.
		if (reflectionTexture != null && !combinedAttributes.has(TextureAttribute.Reflection))
			combinedAttributes.set(reflectionTexture);
		Gdx.gl.glStencilFunc(GL20.GL_EQUAL, materialOptions.width, materialOptions.height);
		super.render(renderable, combinedAttributes);
	}

	@Override
	public String buildDefines(Renderable renderable, ShaderConfig config) {
		com.badlogic.gdx.utils.StringBuilder result = new com.badlogic.gdx.utils.StringBuilder("");

		SceneShader.SceneOptions materialOptions = ((SceneRenderer.RenderRequest) renderable.userData).material;

		// Mirrors the condition in init, so the flag is set exactly when the shared texture will
		// be supplied in place of the material's own.
		if (reflectionTexture != null && !renderable.material.has(TextureAttribute.Reflection))
			result.append("#define reflectionEnvMapFlag\n");

		if (renderable.material.has(FloatAttr.TEXTURE_ROTATION_TYPE)) result.append("#define textureRotationFlag\n");
		// Uses the same depthTest option that init copies into hbmModel.
		if (materialOptions != null && materialOptions.depthTest) result.append("#define HBMModelFlag\n");

		// This class's defines come before those from the base class.
		result.append(super.buildDefines(renderable, config));
		return result.toString();
	}
}
